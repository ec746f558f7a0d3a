// Stand-in for MaLiLib's pipelines: a pipeline is only its name here.
package fi.dy.masa.malilib.render;

public final class MaLiLibPipelines {
    public static final String POSITION_COLOR_MASA_NO_DEPTH_NO_CULL = "position_color_masa_no_depth_no_cull";

    private MaLiLibPipelines() {}
}
