/*
 * Single-method callback that receives PhotoEditorView's Element each time the editor's selection
 * changes.
 */
package app.ghost.editor.callbacks;

import com.selvaren.ghostinphotofreeeditor.PhotoEditorView;

/**
 * Told whenever the selected element of the editor view changes.
 */
public interface ElementSelectionListener {
	void onSelectedElementChanged(PhotoEditorView.Element selectedElement);
}
