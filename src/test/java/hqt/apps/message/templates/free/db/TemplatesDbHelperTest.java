/*
 * Checks which folders getFolderOptionsForTemplate offers as targets when templates are moved. It
 * builds a three-level folder chain under the root, plus a sibling folder and a note, and then
 * compares the sorted option names for several move selections.
 */
package hqt.apps.message.templates.free.db;

import static org.junit.Assert.assertEquals;

import hqt.apps.message.templates.free.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class TemplatesDbHelperTest {

	private final TemplatesDbHelper db = new TemplatesDbHelper(RuntimeEnvironment.getApplication());

	private Template save(String text, int isFolder, long parent) {
		Template t = new Template(text, isFolder);
		t.setParentFolder(parent);
		// Re-reads the saved row, so the Template that comes back carries its new id.
		return db.getMessageTemplate(db.saveOrUpdateMessageTemplate(t));
	}

	private String optionsFor(Template... moved) {
		// The TreeSet sorts the names, so the assertions do not depend on query order.
		TreeSet<String> names = new TreeSet<String>();
		for (Template folder : db.getFolderOptionsForTemplate(Arrays.asList(moved))) {
			names.add(folder.getText());
		}
		return names.toString();
	}

	@Test
	public void folderOptionsLeaveOutParentSelfAndInnerFoldersAndOfferRootOnlyOffIt() {
		Template outer = save("Outer", 1, TemplatesContract.ROOT_FOLDER);
		Template inner = save("Inner", 1, outer.get_id());
		save("Deepest", 1, inner.get_id());
		Template other = save("Other", 1, TemplatesContract.ROOT_FOLDER);
		Template note = save("note", 0, outer.get_id());

		// The note lives in Outer, so every folder except Outer is offered, and the root is
		// offered as "Default Folder".
		assertEquals("[Deepest, Default Folder, Inner, Other]", optionsFor(note));
		// Moving Outer leaves out Outer itself, its inner folders Inner and Deepest, and the root
		// it already sits in.
		assertEquals("[Other]", optionsFor(outer));
		// Together, the note excludes Outer, Other excludes itself, and Other sitting at the root
		// excludes the root.
		assertEquals("[Deepest, Inner]", optionsFor(note, other));
		List<Template> options = db.getFolderOptionsForTemplate(Arrays.asList(note));
		// The root option comes last in the unsorted list and carries ROOT_FOLDER as its id.
		assertEquals(TemplatesContract.ROOT_FOLDER, (long) options.get(options.size() - 1).get_id());
	}
}
