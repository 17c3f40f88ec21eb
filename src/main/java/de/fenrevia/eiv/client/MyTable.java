/*
 * Swing table for entering EFN rows. It holds two column models, a full one and an EFN-only one,
 * and switches between them through state. Key listeners on the EFN text field allow only digits,
 * cap the length at 30 and let a commit key through only for a Luhn-valid value of length 0, 15,
 * 19 or 30. A new row is appended whenever the last row gets filled. When a commit key is Enter,
 * shouldMove is set, and editingStopped then writes the value and moves the same editor down one
 * row. The flag addedRow lets stopCellEditing and editCellAt agree, so one commit appends only one
 * row.
 */
package de.fenrevia.eiv.client;

import de.fenrevia.eiv.client.verifier.EFNVerifier;
import de.fenrevia.eiv.client.verifier.NumberVerifier;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.PlainDocument;

/**
 * this table provides all necessary editors, renderer and state listeners
 * 
 */
public class MyTable extends JTable
{
	/** show all values */
	public static final int				SHOW_ALL				= 0;
	/** show just efn */
	public static final int				SHOW_EFN				= 1;
	/** textfield used for number editor */
	private JTextField						_numberTextField;
	/** textfield used for efn editor */
	private JTextField						_efnTextField;
	/** move focus after next edit */
	private boolean								shouldMove;
	/** {@link TableColumnModel} showing all values */
	private TableColumnModel			columnModel;
	/** {@link TableColumnModel} showing limited values */
	private TableColumnModel			columnMinModel;
	/** current state SHOW_ALL or SHOW_EFN */
	private int										state						= SHOW_ALL;
	/** whether a row was newly added or not */
	private boolean								addedRow				= false;

	public MyTable()
	{
		super();

		state = SHOW_ALL;

		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);

		// Turned off before setModel, so installing the model does not replace the hand-built
		// columns with generated ones.
		setAutoCreateColumnsFromModel(false);
		setModel(createDefaultDataModel());
		// Builds the editors and both column models, then installs the model that matches state.
		setColumnModel(createDefaultColumnModel());

		((MyTableModel) getModel()).addRow();

		// Four-plus-one pixels of padding: a 12-point font gives rows 17 pixels high.
		setRowHeight(getFont().getSize() + 5);

		// A keystroke on a cell moves focus into its editor, so the key listeners below see what
		// is typed.
		setSurrendersFocusOnKeystroke(true);

		// A non-null tooltip registers the table with the ToolTipManager, which makes Swing call
		// getToolTipText(MouseEvent) for each cell.
		setToolTipText("");
	}

	/**
	 * gets the {@link TableColumnModel} matching with the current state
	 * 
	 * @return {@link TableColumnModel}
	 */
	private TableColumnModel getAppropriateColumnModel()
	{
		if (state == SHOW_ALL)
		{
			return columnModel;
		}
		else
		{
			return columnMinModel;
		}
	}

	/**
	 * changes the state
	 * 
	 * @param state
	 *          target state
	 */
	private void changeState(int state)
	{
		this.state = state;
		// The EFN TableColumn object is shared by both models, so switching keeps its width and
		// editor.
		this.setColumnModel(getAppropriateColumnModel());
	}

	/** @see {@link #changeState(int)} */
	public void changeStateToAll()
	{
		changeState(SHOW_ALL);
	}

	/** @see {@link #changeState(int)} */
	public void changeStateToEFN()
	{
		changeState(SHOW_EFN);
	}

	/** switches between the states */
	public void switchState()
	{
		if (state == SHOW_EFN)
		{
			changeState(SHOW_ALL);
		}
		else
		{
			changeState(SHOW_EFN);
		}
	}

	/**
	 * gets the current state
	 * 
	 * @return current state
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * verifies all data stored in the table. Checks for duplicates/invalid efn's etc. used when editing has to be stopped
	 * 
	 * @param txt
	 *          new value which is about to be committed
	 * @return <code>true</code> if all is ok, <code>false</code> otherwise
	 */
	public boolean verifyData(String txt)
	{
		// Test whether there are doublets or invalid efn's
		Set<String> set = new HashSet<String>();
		// The value being committed is seeded first, so any other row holding the same EFN counts
		// as a duplicate.
		set.add(txt);

		for (int i = 0; i < this.getRowCount(); i++)
		{
			// rows which are being changed should be ignored (first occurence case
			// otherwise)
			if (i != getEditingRow())
			{
				String efn = getValueAt(i, 0).toString();

				// The Luhn check runs before the duplicate test, and the first invalid row stops
				// the scan.
				if (!MyTableModel.isEFNLuhnValid(efn))
				{
					Hauptframe._self.showErrorInDescription("EFN '" + efn + "'  ist ung\u00fcltig.");
					return false;
				}

				// Empty EFNs are never compared, so any number of blank rows is allowed.
				if (efn.length() > 0)
				{
					if (set.contains(efn))
					{
						// With an empty txt, every row holding the duplicate is selected. For rows
						// A, B, A, row 2 finds A in the set, and rows 0 and 2 are selected.
						if ("".equals(txt))
						{
							jumpToAllEFNs(efn);
						}
						Hauptframe._self.showErrorInDescription("Mehrfaches Vorkommen der EFN '" + efn + "'.");
						return false;
					}
					set.add(efn);
				}
			}
		}
		// Success clears any earlier message in the description area.
		Hauptframe._self.showErrorInDescription("");
		return true;

	}

	/**
	 * Alternative jump method for specified efn
	 * 
	 * @param efn
	 *          efn to jump to
	 */
	@Deprecated
	private void jumpToEFN(String efn)
	{
		// getFirstOccurence returns 0 when nothing matches, so row 0 is selected in that case.
		int row = getFirstOccurence(efn);
		this.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * Selects all occurences for a specific efn
	 * 
	 * @param efn
	 *          efn of which all occurences will be selected
	 */
	private void jumpToAllEFNs(String efn)
	{
		// Row selection is switched on here; editCellAt switches it off again on the next edit.
		this.setRowSelectionAllowed(true);
		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		boolean[] selected = getAllOccurences(efn);

		for (int i = 0; i < selected.length; i++)
		{
			if (selected[i])
			{
				// Adds to any existing selection instead of replacing it.
				this.getSelectionModel().addSelectionInterval(i, i);
			}
		}

	}

	/**
	 * Finds first occurence of specified efn
	 * 
	 * @param efn
	 *          efn to search for
	 * @return first occurence of efn
	 * @deprecated
	 */
	@Deprecated
	private int getFirstOccurence(String efn)
	{
		for (int i = 0; i < getModel().getRowCount(); i++)
		{
			if (getModel().getValueAt(i, 0).toString().equals(efn))
				return i;
		}
		return 0;
	}

	/**
	 * Finds all occurences of specified efn
	 * 
	 * @param efn
	 *          efn to search for
	 * @return all occurences of efn
	 */
	private boolean[] getAllOccurences(String efn)
	{
		int rows = getModel().getRowCount();
		boolean[] result = new boolean[rows];

		for (int i = 0; i < rows; i++)
		{
			// Compares the exact string form of model column 0, so a value differing only in
			// spaces does not match.
			if (getModel().getValueAt(i, 0).toString().equals(efn))
				result[i] = true;
			else
				result[i] = false;
		}
		return result;
	}

	@Override
	protected TableModel createDefaultDataModel()
	{
		return new MyTableModel();
	}

	@Override
	public void editingCanceled(ChangeEvent ev)
	{
		// The shared EFN field is cleared after super removes the editor, so reopening the editor
		// does not show the cancelled text.
		super.editingCanceled(ev);

		// in case of canceling, remove the field text
		_efnTextField.setText("");

	}

	@Override
	protected TableColumnModel createDefaultColumnModel()
	{
		columnModel = new DefaultTableColumnModel();
		columnMinModel = new DefaultTableColumnModel();

		TableCellRenderer rendererBasisCurrent = new DefaultTableCellRenderer();
		createDefaultEditors();
		createDefaultRenderers();
		setDefaultRenderer(Boolean.class, new Jdk15BooleanRenderer());

		// Hier Nummern rein

		_numberTextField = new JTextField();
		// Text field for the points column; both checks allow a range of 0 to 99.
		_numberTextField.setName("Punkte");

		_numberTextField.setInputVerifier(new NumberVerifier("Die Punkte m\u00fcssen zwischen 0 und 99 liegen."));

		_numberTextField.getDocument().addDocumentListener(new TextFieldChecker(_numberTextField, "Die Punkte m\u00fcssen zwischen 0 und 99 liegen."));

		_numberTextField.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent ev)
			{
				char k = ev.getKeyChar();
				int kc = ev.getKeyCode();

				String input = _numberTextField.getText();

				// Enter, Tab, Up and Down commit; the value is checked before the table acts on
				// the key.
				if ((kc == KeyEvent.VK_ENTER) || (k == '\r') || (k == KeyEvent.VK_TAB) || (kc == KeyEvent.VK_DOWN) || (kc == KeyEvent.VK_UP))
				{
					try
					{
						int i = Integer.parseInt(input);
						if ((i < 0) || (i > 99))
						{
							throw new NumberFormatException();
						}
					}
					catch (NumberFormatException nfe)
					{
						// Empty, non-numeric or out-of-range input (for example 100) swallows the
						// key, and Hauptframe is called with false and this field.
						ev.consume();
						Hauptframe._self.setAllEnabledAndFocus(false, _numberTextField);
						return;
					}
					Hauptframe._self.setAllEnabledAndFocus(true, _numberTextField);
					if ((kc == KeyEvent.VK_ENTER) || (kc == '\r'))
					{
						// Makes editingStopped commit and move down one row instead of only
						// stopping.
						shouldMove = true;
					}
					super.keyPressed(ev);
				}
			}

			@Override
			public void keyTyped(KeyEvent ev)
			{
				char k = ev.getKeyChar();

				if (!(Character.isDigit(k) || Character.isIdentifierIgnorable(k)))
				{
					ev.consume();
				}
				else
				{
					// A fourth character is blocked once three are present; three digits such as
					// 100 can still be typed and are then rejected on commit.
					if ((_numberTextField.getText().length() > 2) && (k != KeyEvent.VK_BACK_SPACE))
					{
						ev.consume();
					}
					else
					{
						super.keyTyped(ev);
					}
				}
			}
		});

		final DefaultCellEditor numberEditor = new DefaultCellEditor(_numberTextField);
		// Editing starts on a single click instead of the default double click.
		numberEditor.setClickCountToStart(1);
		PlainDocument document = new PlainDocument();
		document.setDocumentFilter(new NumberDocumentFilter());

		// The EFN field uses a document with NumberDocumentFilter, so inserted text passes through
		// that filter as well as the key listeners.
		_efnTextField = new JTextField(document, "", 0);

		_efnTextField.getDocument().addDocumentListener(
				new TextFieldCleaner(_efnTextField, "Beim Anlegen einer neuen Zeile wird 'Lernerfolg' automatisch mit dem Wert der vorherigen Zeile belegt."));

		_efnTextField.addActionListener(new TextFieldListener());

		_efnTextField.setInputVerifier(new EFNVerifier("Ung\u00fcltige EFN."));

		_efnTextField.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyReleased(KeyEvent ev)
			{
				synchronized (this)
				{
					// Exact comparison: only Ctrl alone counts, not Ctrl with Shift or Alt.
					if (ev.getModifiers() != KeyEvent.CTRL_MASK)
					{
						return;
					}

					if (ev.getKeyCode() == KeyEvent.VK_F7)
					{
						// Ctrl+F7 commits through stopEditing, so the verifier still runs, before
						// focus jumps to the last EFN.
						stopEditing();
						Hauptframe._self.setAllEnabledAndFocus(true, null);
						Hauptframe._self.jumpToLastEFN();
					}

				}
				super.keyReleased(ev);
			}

			@Override
			public void keyPressed(KeyEvent ev)
			{
				synchronized (this)
				{
					char k = ev.getKeyChar();
					int kc = ev.getKeyCode();

					// F7 and any exact Ctrl combination re-enable the GUI and pass the key on
					// unconsumed.
					if (ev.getKeyCode() == KeyEvent.VK_F7)
					{
						Hauptframe._self.setAllEnabledAndFocus(true, null);
						return;
					}

					if (ev.getModifiers() == KeyEvent.CTRL_MASK)
					{
						Hauptframe._self.setAllEnabledAndFocus(true, null);
						return;
					}

					String input = _efnTextField.getText();

					// Navigation and deletion keys pass through without any check.
					if ((kc == KeyEvent.VK_LEFT) || (kc == KeyEvent.VK_RIGHT) || (kc == KeyEvent.VK_END) || (kc == KeyEvent.VK_HOME) || (kc == KeyEvent.VK_DELETE)
							|| (kc == KeyEvent.VK_F9) || (kc == KeyEvent.VK_BACK_SPACE))
					{
						return;
					}

					if ((ev.getModifiers() == KeyEvent.CTRL_MASK) && (ev.getKeyChar() == 'v'))
					{
						if (MyTableModel.isEFNLuhnValid(input))
						{
							Hauptframe._self.setAllEnabledAndFocus(true, null);
							stopEditing();
						}
						return;
					}

					// A commit key is accepted only when the text is Luhn-valid with a length of
					// 0, 15, 19 or 30. A 16-digit value pressed with Enter falls through and is
					// consumed below, so editing continues.
					if (((kc == KeyEvent.VK_ENTER) || (kc == '\r') || (k == KeyEvent.VK_TAB) || (kc == KeyEvent.VK_DOWN) || (kc == KeyEvent.VK_UP))
							&& ((input.length() == 15) || (input.length() == 19) || (input.length() == 30) || (input.length() == 0))
							&& MyTableModel.isEFNLuhnValid(input))

					{
						if ((kc == KeyEvent.VK_ENTER) || (kc == '\r'))
						{
							shouldMove = true;
						}
						else
						{
							// Tab, Up and Down commit without moving the editor down.
							shouldMove = false;
						}
						super.keyPressed(ev);
						Hauptframe._self.setAllEnabledAndFocus(true, null);
						Hauptframe._self.showErrorInDescription("");
						return;
					}

					// At 30 characters the key is consumed; execution still goes on to the digit
					// test below.
					if (input.length() >= 30)
					{
						ev.consume();
					}

					// The key code is cast to a char because VK_0 to VK_9 equal the characters '0'
					// to '9'.
					if (Character.isDigit((char) kc))
					{
						return;
					}
					else
					{
						ev.consume();
					}
				}

			}

			@Override
			public void keyTyped(KeyEvent ev)
			{
				synchronized (this)
				{

					if ((KeyEvent.CTRL_MASK == ev.getModifiers()))
					{
						return;
					}

					if (ev.getKeyCode() == KeyEvent.VK_F7)
					{
						return;
					}

					char k = ev.getKeyChar();

					String input = _efnTextField.getText();

					if (k == KeyEvent.VK_BACK_SPACE)
					{
						// Backspace and Enter are let through, and the verifier runs again to
						// refresh its message for the new text.
						super.keyTyped(ev);
						_efnTextField.getInputVerifier().verify(_efnTextField);
						return;
					}

					if (k == KeyEvent.VK_ENTER)
					{

						super.keyTyped(ev);
						_efnTextField.getInputVerifier().verify(_efnTextField);
						return;
					}

					if (!Character.isDigit(k))
					{
						ev.consume();
					}
					else
					{
						// A digit beyond the 30th character is dropped.
						if (input.length() >= 30)
						{
							ev.consume();
						}
						else
						{
							_efnTextField.revalidate();
							super.keyPressed(ev);
						}
					}
					return;
				}
			}

		});

		DefaultCellEditor editor = new DefaultCellEditor(_efnTextField)
		{
			@Override
			public boolean stopCellEditing()
			{

				// Cleared first, so the flag reports only the commit in progress.
				addedRow = false;
				if (!_efnTextField.getInputVerifier().verify(_efnTextField))
				{
					// Focus is kept in the field and the table stays in editing mode.
					_efnTextField.requestFocus();
					return false;
				}
				else
				{

					// The new empty row is appended only when the committed row is filled and
					// Luhn-valid; addedRow stops editCellAt from appending it again.
					if (!isLastRowEmpty() && !isError())
					{
						((MyTableModel) getModel()).addRow();
						addedRow = true;
					}

					return super.stopCellEditing();
				}
			}
		};

		editor.setClickCountToStart(1);

		TableColumn efnColumn = new TableColumn(0, 120, getDefaultRenderer(String.class), editor);

		efnColumn.setMaxWidth(450);
		// Equal minimum and maximum widths fix the EFN column at 450 pixels.
		efnColumn.setMinWidth(450);

		efnColumn.setHeaderValue("EFN");
		efnColumn.sizeWidthToFit();
		efnColumn.setIdentifier("EFN");

		columnModel.addColumn(efnColumn);
		// The same column object goes into both models, which is what makes the EFN-only view
		// possible.
		columnMinModel.addColumn(efnColumn);

		TableColumn basisColumn = new TableColumn(1, 62);
		basisColumn.setHeaderValue("Basispunkte");
		basisColumn.setIdentifier("basis");

		TableColumn lernColumn = new TableColumn(2, 61);
		lernColumn.setHeaderValue("Lernerfolg");
		lernColumn.setIdentifier("lern");
		lernColumn.sizeWidthToFit();
		// Lernerfolg appears only in the full model, not in the EFN-only one.
		columnModel.addColumn(lernColumn);

		TableColumn basisColCurr = new TableColumn(4, 80, rendererBasisCurrent, numberEditor);
		basisColCurr.setHeaderValue(MyTableModel.columnNames[4]);
		basisColCurr.setIdentifier("inter");
		return getAppropriateColumnModel();

	}

	public boolean stopEditing()
	{
		if (isEditing())
		{
			if (editorComp instanceof JTextField)
			{
				JTextField tf = (JTextField) editorComp;
				// Checks the editor's verifier directly; a missing verifier counts as passing.
				InputVerifier iv = tf.getInputVerifier();
				if (iv != null && !iv.verify(tf))
				{
					// prevent the component from loosing the focus
					return false;
				}
				else
				{
					// Calls editingStopped directly, so the editor's own stopCellEditing, and the
					// row it may append, are skipped. Returns true also when nothing is being
					// edited.
					editingStopped(new ChangeEvent(editorComp));
				}
			}
		}
		return true;
	}

	private boolean isError()
	{
		if (isEditing() && editorComp instanceof JTextField)
		{
			// True only while a text editor is open and its current value fails the Luhn check.
			if (!MyTableModel.isEFNLuhnValid((String) getCellEditor().getCellEditorValue()))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isLastRowEmpty()
	{
		MyTableModel tableModel = (MyTableModel) getModel();
		int rows = tableModel.getRowCount();

		if (isEditing() && editorComp instanceof JTextField)
		{
			// On the last row, the text still in the editor is checked instead of the stored
			// value, because it is not yet in the model.
			Object editValue = getCellEditor().getCellEditorValue();

			if (rows == editingRow + 1)
			{
				if (editValue.equals(""))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}

		// Not editing the last row: the stored value in column 0 decides.
		String lastRowValue = (String) tableModel.getValueAt(rows - 1, 0);
		if (lastRowValue != null && lastRowValue.equals(""))
		{
			return true;
		}
		return false;
	}

	@Override
	public void editingStopped(ChangeEvent ev)
	{
		MyTableModel tableModel = (MyTableModel) getModel();

		int rows = tableModel.getRowCount();

		// Re-enables the GUI on every stop, whether or not the editor moves.
		Hauptframe._self.setAllEnabledAndFocus(true, null);
		if (shouldMove)
		{

			shouldMove = false;

			TableCellEditor editor = getCellEditor();
			if (editor == null)
			{
				super.editingStopped(ev);
				return;
			}

			Object value = editor.getCellEditorValue();

			// Enter on an empty last row only stops editing, so blank rows do not multiply.
			if ((rows == editingRow + 1) && (value.equals("")))
			{
				super.editingStopped(ev);
				return;
			}

			if (rows == editingRow + 1)
			{
				tableModel.addRow();
			}

			// Computed after any addRow, so the next row's rectangle exists.
			final Rectangle r = getCellRect(editingRow + 1, editingColumn, false);

			// The editor is not removed: the value is written, the field is loaded with the next
			// row's value and editingRow moves on. For example, with 3 rows and editing row 2, a
			// row is added, row 2 is stored and editing continues at row 3.
			setValueAt(value, editingRow, editingColumn);
			_efnTextField.setText((String) getValueAt(editingRow + 1, editingColumn));
			_efnTextField.setLocation(0, _efnTextField.getHeight());

			// Scrolling is queued on the event thread so it runs after the current event finishes.
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					scrollRectToVisible(r);
					repaint(r);
				}
			});

			editingRow++;
		}
		else
		{
			super.editingStopped(ev);
		}
		// Runs for every stop, both the move path and the plain path.
		Hauptframe._self.recountEFN();
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject e)
	{
		// Undoes the multi-row selection that jumpToAllEFNs turned on.
		setRowSelectionAllowed(false);
		MyTableModel tableModel = (MyTableModel) getModel();
		if (!isLastRowEmpty() || addedRow)
		{
			boolean isError = isError();
			// A row already appended by stopCellEditing, or an invalid EFN in the editor, prevents
			// a second append.
			if (!addedRow && !isError)
			{
				tableModel.addRow();
			}

			addedRow = false;

			// a new row takes over the inverted 'Lernerfolg' value of the previous row
			if ((row == tableModel.getRowCount() - 2) && (column == 1) && !isError)
			{
				// Reads the previous row's column 2 and stores its negation in the new last row,
				// for example true becomes false.
				boolean value = !((Boolean) tableModel.getValueAt(tableModel.getRowCount() - 2, 2)).booleanValue();
				tableModel.setValueAt(new Boolean(value), tableModel.getRowCount() - 1, 2);
			}

		}

		return super.editCellAt(row, column, e);
	}

	private void scrollToDelayed(final int row, final int column)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// The cell rectangle includes spacing, so the whole cell scrolls into view.
				Rectangle r = getCellRect(row, column, true);

				scrollRectToVisible(r);
			}
		}).start();
	}

	private void addRowDelayed()
	{
		MyTableModel tableModel = (MyTableModel) getModel();

		// Appends only when getValidRows() is at least rowCount - 1, for example 4 valid rows out
		// of 5.
		if (tableModel.getValidRows() >= tableModel.getRowCount() - 1)
		{
			tableModel.addRow();
		}
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		// The switch uses the index as given; any index without a case takes the class of the
		// value in row 0.
		switch (columnIndex)
		{
		case 1:
		case 2:
		case 3:
			return Boolean.class;

		case 0:
			return String.class;

		case 4:
			return Integer.class;
		}

		return getValueAt(0, columnIndex).getClass();
	}

	public void removeSelectedRow()
	{
		// getMinSelectionIndex is -1 when nothing is selected, which the next check catches.
		if (getSelectionModel().getMinSelectionIndex() < getRowCount())
		{
			int selectedRow = selectionModel.getMinSelectionIndex();
			if (selectedRow < 0)
				return;

			((MyTableModel) getModel()).removeRow(selectedRow);

			// Keeps the selection at the same index, clamped to the new last row: removing row 4
			// of 5 selects row 3, and emptying the table selects row 0.
			if (selectedRow >= getRowCount())
			{
				selectedRow = getRowCount() - 1;
			}
			if (selectedRow < 0)
			{
				selectedRow = 0;
			}
			selectionModel.setSelectionInterval(selectedRow, selectedRow);
		}
	}

	public void clearField()
	{
		_efnTextField.setText("");
	}

	@Override
	public String getToolTipText(MouseEvent event)
	{
		Point loc = event.getPoint();

		int row = rowAtPoint(loc);
		int col = columnAtPoint(loc);

		// Converted to a model index, so the tooltip follows Lernerfolg even when columns are
		// hidden or reordered.
		col = convertColumnIndexToModel(col);

		String tt = null;

		switch (col)
		{
		case 2:

			tt = "Beim Anlegen einer neuen Zeile wird 'Lernerfolg' automatisch mit dem Wert der vorherigen Zeile belegt.";
			break;
		}

		// Null everywhere except model column 2, so other cells show no tooltip.
		return tt;
	}

	/*
	 * renders boolean values as centered check boxes
	 */
	static class Jdk15BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource
	{
		/**
		 * Reserves the same one-pixel margin as the focus border, so cells do not shift when focus
		 * moves.
		 */
		private static final Border	noFocusBorder	= new EmptyBorder(1, 1, 1, 1);

		public Jdk15BooleanRenderer()
		{
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// A null value draws as unchecked.
			setSelected((value != null && ((Boolean) value).booleanValue()));

			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			}
			else
			{
				setBorder(noFocusBorder);
			}

			return this;
		}
	}
}
