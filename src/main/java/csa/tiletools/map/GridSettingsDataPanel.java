/*
 * Edits named grid settings entries grouped by class. A class combo and a name combo list what the
 * pool holds, two text fields show the current entry's class and name, and four buttons create,
 * save, save as new or delete entries. Each button handler copies the text fields into an entry,
 * hands it to the pool and saves the pool. It then refills both combos through resetGridConfigPool
 * and shows an entry again through setGridAllFromCurrent. Filling or selecting a combo from code
 * fires its action listener, so every programmatic update raises mClassSetting around the work,
 * and both combo handlers return at once while it is above zero.
 */
package csa.tiletools.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

@SuppressWarnings("serial")
public class GridSettingsDataPanel extends javax.swing.JPanel
{
	/**
	 * The entry whose class and name the text fields mirror. Save edits it in place, while Save as
	 * new and Delete first replace it with a fresh instance so the stored one is not touched.
	 */
	private GridSettingsData mGridSettingsData = new GridSettingsData();

	private GridSettingsDataPool mGridSettingsDataPool;

	/**
	 * Counts nested programmatic updates, and each method pairs its increment with a decrement
	 * before returning. Calls may nest: Save raises it to 1, resetGridConfigPool to 2 and
	 * setGridAllFromCurrent to 3, and it drops back to 0 when Save returns.
	 */
	private int mClassSetting = 0;

	/**
	 * Creates new form GridSettingsDataPanel
	 */
	public GridSettingsDataPanel()
	{
		// The components must exist before resetGridConfigPool touches the combos, so they are
		// built first.
		initComponents();

		mGridSettingsDataPool = new GridSettingsDataPool();

		// The first fill selects nothing, so the panel opens with both combos unselected and the
		// text fields empty.
		resetGridConfigPool(false, "");

	} // end public GridSettingsDataPanel()

	// *******************************************************************************************
	private void resetGridConfigPool(boolean select, String klasseToSet)
	{
		// Rebuilds both combos from the pool. With select false, both end with no selection and no
		// entry is loaded. With select true, the class matching klasseToSet ignoring case is
		// chosen, or the first class when klasseToSet is empty, and the first name listed for that
		// class becomes the current entry.
		mClassSetting++;

		// *************Klassen
		Collection<String> collectionKlasse = mGridSettingsDataPool.getKlassenHashMap().values();
		Iterator<String> iterKlasse = collectionKlasse.iterator();
		int i = 0;
		String klasse = "";
		jComboBoxGridKlasse.removeAllItems();
		while (iterKlasse.hasNext())
		{
			String item = iterKlasse.next();
			jComboBoxGridKlasse.addItem(item);
			// With an empty klasseToSet only index 0 is chosen. With a name given, a later
			// case-insensitive match overrides an earlier one: for listed classes "Hex" then "HEX"
			// and klasseToSet "hex", the result is "HEX".
			if (select)
			{
				if (klasseToSet.length() == 0)
				{
					if (i == 0)
					{
						jComboBoxGridKlasse.setSelectedIndex(i);
						jTextFieldGridKlasse.setText(item);
						klasse = item;
					}
				} else if (klasseToSet.equalsIgnoreCase(item))
				{
					jComboBoxGridKlasse.setSelectedIndex(i);
					jTextFieldGridKlasse.setText(item);
					klasse = item;
				}
			}
			++i;
		}
		// Falls back to the first listed class when klasseToSet matched none. An empty class list
		// leaves klasse empty.
		if (select && (klasse.length() == 0))
		{
			if (jComboBoxGridKlasse.getItemCount() > 0)
			{
				jComboBoxGridKlasse.setSelectedIndex(0);
				jTextFieldGridKlasse.setText(jComboBoxGridKlasse.getSelectedItem().toString());
				klasse = jComboBoxGridKlasse.getSelectedItem().toString();
			}
		}
		if (!select)
		{
			// Adding the first item to an empty Swing combo selects it, so the selection has to be
			// cleared explicitly.
			jComboBoxGridKlasse.setSelectedIndex(-1);
		}

		// *************Gridnamen
		Collection<GridSettingsData> colC = mGridSettingsDataPool.getMapForKlasse(klasse).values();
		Iterator<GridSettingsData> iterC = colC.iterator();
		jComboBoxGridName.removeAllItems();
		i = 0;
		while (iterC.hasNext())
		{
			GridSettingsData item = iterC.next();

			jComboBoxGridName.addItem(item.mName);

			// Only the first listed name is loaded, and it is looked up in the pool again by that
			// name.
			if ((i == 0) && select)
			{
				jComboBoxGridName.setSelectedIndex(0);
				mGridSettingsData = mGridSettingsDataPool.get(item.mName);
				setGridAllFromCurrent();
			}
			++i;
		}
		if (!select)
		{
			jComboBoxGridName.setSelectedIndex(-1);
		}

		mClassSetting--;
	} // end private void resetGridConfigPool(boolean select, String klasseToSet)

	// *******************************************************************************************
	private void clearGridAll()
	{
		// Replaces the current entry with a blank one and shows it. The combos keep their
		// selection unless the blank's class and name are among their items.
		mClassSetting++;
		mGridSettingsData = new GridSettingsData();
		setGridAllFromCurrent();
		mClassSetting--;
	} // end private void clearGridAll()

	// *******************************************************************************************
	private void setGridAllFromCurrent()
	{
		mClassSetting++;
		// On a non-editable combo, setSelectedItem leaves the selection unchanged when the value
		// is not listed, so only the text fields are sure to show the entry.
		jComboBoxGridKlasse.setSelectedItem(mGridSettingsData.mClass);
		jTextFieldGridKlasse.setText(mGridSettingsData.mClass);

		jComboBoxGridName.setSelectedItem(mGridSettingsData.mName);
		jTextFieldGridName.setText(mGridSettingsData.mName);
		mClassSetting--;
	} // end private void setGridAllFromCurrent()

	// *******************************************************************************************
	private void readGridAllToCurrent()
	{
		// Only class and name are copied. The entry's other settings keep their values, which for
		// a fresh entry are its defaults.
		mGridSettingsData.mClass = jTextFieldGridKlasse.getText();
		mGridSettingsData.mName = jTextFieldGridName.getText();
	} // end private void readGridAllToCurrent()

	// *******************************************************************************************
	private void initComponents()
	{
		//@formatter:off
		jPanel1 = new JPanel();
		jComboBoxGridKlasse = new JComboBox<String>();
		jComboBoxGridName = new JComboBox<String>();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jTextFieldGridName = new JTextField();
		jTextFieldGridKlasse = new JTextField();
		jButtonGridNew = new JButton();
		jButtonGridSave = new JButton();
		jButtonSaveAsNew = new JButton();
		jButtonGridDelete = new JButton();
		jPanel2 = new JPanel();

		jPanel1.setBorder(BorderFactory.createEtchedBorder());

		jComboBoxGridKlasse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxGridKlasseActionPerformed(evt);
			}
		});

		jComboBoxGridName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jComboBoxGridNameActionPerformed(evt);
			}
		});

		jLabel3.setText("Name");

		jLabel4.setText("Class");

		jButtonGridNew.setText("New");
		jButtonGridNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonGridNewActionPerformed(evt);
			}
		});

		jButtonGridSave.setText("Save");
		jButtonGridSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonGridSaveActionPerformed(evt);
			}
		});

		jButtonSaveAsNew.setText("Save as new");
		jButtonSaveAsNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonSaveAsNewActionPerformed(evt);
			}
		});

		jButtonGridDelete.setText("Delete");
		jButtonGridDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonGridDeleteActionPerformed(evt);
			}
		});

		// Horizontally there are five columns: labels, text fields, combos, Save over New, and
		// Save as new over Delete. The text fields and combos grow from a preferred 146 pixels.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel4)
					.addComponent(jLabel3))
				.addGap(16, 16, 16)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(jTextFieldGridName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
					.addComponent(jTextFieldGridKlasse, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jComboBoxGridKlasse, 0, 146, Short.MAX_VALUE)
					.addComponent(jComboBoxGridName, 0, 146, Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jButtonGridSave)
					.addComponent(jButtonGridNew))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jButtonSaveAsNew)
					.addComponent(jButtonGridDelete))
				.addContainerGap())
		);
		// Vertically the labels sit on the baselines of their text fields, New shares a row with
		// the class combo, and Delete sits above the row holding Save and Save as new.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jButtonGridDelete)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
							.addComponent(jButtonGridSave)
							.addComponent(jButtonSaveAsNew)))
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jComboBoxGridKlasse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jButtonGridNew))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jComboBoxGridName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel4)
								.addComponent(jTextFieldGridKlasse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jLabel3)
								.addComponent(jTextFieldGridName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// jPanel2 is empty and only takes up space: it prefers 531 by 215 but can shrink to zero.
		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 531, Short.MAX_VALUE)
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 215, Short.MAX_VALUE)
		);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// jPanel1 keeps its preferred height, while jPanel2 absorbs all extra vertical space.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		//@formatter:on
	} // end private void initComponents()

	// *******************************************************************************************
	private void jButtonGridNewActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridNewActionPerformed
	{// GEN-HEADEREND:event_jButtonGridNewActionPerformed
		// Leaves an empty form with no class or name selected, ready for typing an entry that Save
		// or Save as new then stores.
		mClassSetting++;

		mGridSettingsData = new GridSettingsData();
		clearGridAll();

		resetGridConfigPool(false, "");

		mClassSetting--;
	} // end private void jButtonGridNewActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridNewActionPerformed

	// *******************************************************************************************
	private void jButtonGridSaveActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridSaveActionPerformed
	{// GEN-HEADEREND:event_jButtonGridSaveActionPerformed
		// The fields are copied into the current entry itself, so it keeps its other settings when
		// put stores it.
		readGridAllToCurrent();
		mGridSettingsDataPool.put(mGridSettingsData);
		mGridSettingsDataPool.save();

		mClassSetting++;

		// The class is read before the refill, which may overwrite the field with the matched
		// item's spelling or with the first class.
		String klasse = jTextFieldGridKlasse.getText();
		GridSettingsData saved = mGridSettingsData;

		// Reselects the saved entry's class; the refill loads the first name of that class as the
		// current entry, so the saved entry is made current and shown again afterwards.
		resetGridConfigPool(true, klasse);

		mGridSettingsData = saved;
		setGridAllFromCurrent();

		mClassSetting--;

	} // end private void jButtonGridSaveActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridSaveActionPerformed

	// *******************************************************************************************
	private void jButtonSaveAsNewActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonSaveAsNewActionPerformed
	{// GEN-HEADEREND:event_jButtonSaveAsNewActionPerformed
		// A fresh entry gets only class and name from the fields, so its other settings are
		// defaults and the previously current entry stays as it was.
		mGridSettingsData = new GridSettingsData();

		readGridAllToCurrent();
		mGridSettingsDataPool.putAsNew(mGridSettingsData);
		mGridSettingsDataPool.save();

		mClassSetting++;

		// As in Save, the class is taken before the refill can change the field.
		String klasse = jTextFieldGridKlasse.getText();
		GridSettingsData saved = mGridSettingsData;

		// The refill makes the class's first entry current; the new entry is made current again.
		resetGridConfigPool(true, klasse);

		mGridSettingsData = saved;
		setGridAllFromCurrent();

		mClassSetting--;
	} // end private void jButtonSaveAsNewActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonSaveAsNewActionPerformed

	// *******************************************************************************************
	private void jButtonGridDeleteActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridDeleteActionPerformed
	{// GEN-HEADEREND:event_jButtonGridDeleteActionPerformed
		// The entry to remove is the one named in the fields. A fresh entry carries class and name,
		// so the current entry, which the pool holds under its own name, is not renamed.
		mGridSettingsData = new GridSettingsData();
		readGridAllToCurrent();
		mGridSettingsDataPool.remove(mGridSettingsData);
		mGridSettingsDataPool.save();

		mClassSetting++;

		String klasse = jTextFieldGridKlasse.getText();
		// Reselects the deleted entry's class. If no listed class matches, the first class is
		// chosen.
		resetGridConfigPool(true, klasse);

		// The name combo is left unselected only when the chosen class lists no names, or when no
		// class is listed at all.
		if (jComboBoxGridName.getSelectedIndex() == -1)
		{
			// nothing left to select
			clearGridAll();
		} else
		{
			// The selection is the first name of the class, as picked by the refill.
			String key = jComboBoxGridName.getSelectedItem().toString();
			mGridSettingsData = mGridSettingsDataPool.get(key);
			setGridAllFromCurrent();
		}

		mClassSetting--;
	} // end private void jButtonGridDeleteActionPerformed(ActionEvent evt)// GEN-FIRST:event_jButtonGridDeleteActionPerformed

	// *******************************************************************************************
	private void jComboBoxGridKlasseActionPerformed(ActionEvent evt)// GEN-FIRST:event_jComboBoxGridKlasseActionPerformed
	{// GEN-HEADEREND:event_jComboBoxGridKlasseActionPerformed
		// Ignored during programmatic updates, which fire this listener whenever they fill or
		// select the combo.
		if (mClassSetting > 0)
		{
			return;
		}

		mClassSetting++;

		// The choice is read before clearGridAll and the refill rebuild the list and change what
		// is selected.
		String selected = jComboBoxGridKlasse.getSelectedItem().toString();

		clearGridAll();

		resetGridConfigPool(true, selected);

		jTextFieldGridKlasse.setText(jComboBoxGridKlasse.getSelectedItem().toString());

		// Looks up and shows the first name of the chosen class, which the refill selected.
		String key = jComboBoxGridName.getSelectedItem().toString();
		mGridSettingsData = mGridSettingsDataPool.get(key);
		setGridAllFromCurrent();

		mClassSetting--;
	} // end private void jComboBoxGridKlasseActionPerformed(ActionEvent evt)// GEN-FIRST:event_jComboBoxGridKlasseActionPerformed

	// *******************************************************************************************
	private void jComboBoxGridNameActionPerformed(ActionEvent evt)// GEN-FIRST:event_jComboBoxGridNameActionPerformed
	{// GEN-HEADEREND:event_jComboBoxGridNameActionPerformed
		// Without this guard, the selection changes fired while a refill adds and selects items
		// would load entries in the middle of the update.
		if (mClassSetting > 0)
		{
			return;
		}

		// A user's choice loads that name's entry from the pool and shows it. The class combo
		// follows only if that class is listed.
		String key = jComboBoxGridName.getSelectedItem().toString();
		mGridSettingsData = mGridSettingsDataPool.get(key);
		setGridAllFromCurrent();
	} // end private void jComboBoxGridNameActionPerformed(ActionEvent evt)// GEN-FIRST:event_jComboBoxGridNameActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	//@formatter:off
	private JButton jButtonGridDelete;
	private JButton jButtonGridNew;
	private JButton jButtonGridSave;
	private JButton jButtonSaveAsNew;
	/**
	 * Lists the pool's class names; choosing one here rebuilds the name list.
	 */
	private JComboBox<String> jComboBoxGridKlasse;
	private JComboBox<String> jComboBoxGridName;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JPanel jPanel1;
	private JPanel jPanel2;
	/**
	 * Editable copies of the current entry's class and name. Save, Save as new and Delete read
	 * these fields, not the combos.
	 */
	private JTextField jTextFieldGridKlasse;
	private JTextField jTextFieldGridName;
	// End of variables declaration//GEN-END:variables
	//@formatter:on
}
