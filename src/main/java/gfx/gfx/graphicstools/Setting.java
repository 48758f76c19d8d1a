package gfx.gfx.graphicstools;

public class Setting {
    private static final String[] charChunks = {""};
    private static final String[] quintetEmptyArray = new String[]{"", "", "", "", ""};
}
