package decode;

/**
 * The blur screen's selection state, despite the name: the tab mode, the selected tool (an
 * index FileNames maps to the tool's ordinal), the offsets of the selection and the two styles
 * the session file keeps. MainActivity holds the applied state (appliedSelection) and the edited one
 * (editedSelection).
 */
public final class ImageDecoder {
    public int mode = 0;
    /**
     * An index that FileNames maps to the tool's ordinal, not the ordinal itself.
     */
    public int tool = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int styleA = 0;
    public int styleB = 0;
}
