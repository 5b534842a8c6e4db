package app.ghost.editor.callbacks;

/**
 * Marks the editor activity that SaveBitmapTask reports back to.
 */
public interface ActivityCallback {
}
