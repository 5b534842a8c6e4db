package app.ghost.editor.callbacks;

/**
 * Marks the editor activity that RelativeLayoutCustom asks whether a touch may pass.
 */
public interface ElementChangeListener {
}
