package app.ghost.editor.callbacks;

/**
 * Marks the editor activity that PhotoEditorView tells of the restored elements.
 */
public interface DragListener {
}
