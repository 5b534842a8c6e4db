package app.ghost.editor.callbacks;

/**
 * Marks the editor activity that PhotoEditorView tells of a finished gesture.
 */
public interface DispatchTouchListener {
}
