/*
 * Runs the main window for editing one report, made of a VNR, a participant count, an optional
 * e-mail, a report type (K, N or L) and a table of participant EFN rows. Toolbar buttons, menu
 * items and key strokes share one set of Action objects that create, open, import, save and upload
 * the report. Saving builds a DOM with createXML and writes it through the shared Transformer.
 * Opening and importing read the same element order back by position in parseXML and
 * parseXMLForImport. One dirty flag, set by document, change and table listeners, drives the
 * window title, the save button and the discard prompts. The static _self reference lets inner
 * listeners reach this frame.
 */
package de.fenrevia.eiv.client;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.fenrevia.eiv.client.verifier.EmailVerifier;
import de.fenrevia.eiv.client.verifier.NumberVerifier;
import de.fenrevia.eiv.client.verifier.VNRVerifier;
import de.fenrevia.framework.client.core.services.message.FrwMessageHandler;
import de.fenrevia.framework.client.core.services.util.FileHandler;
import de.fenrevia.framework.client.core.ui.components.FrwAboutBox;
import de.fenrevia.framework.client.core.ui.components.FrwColorGradientPanel;
import de.fenrevia.framework.client.core.ui.components.FrwSimpleInternalFrame;
import de.fenrevia.framework.client.core.ui.components.FrwToolbarButton;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Main application frame. Each construction overwrites the static _self, so listeners that go
 * through _self always address the most recently built frame.
 */
public class Hauptframe extends JFrame
{
    /**
     * Texts for the dialogs and the description panel. They are shown as they stand, so changing
     * them changes what the user reads.
     */
    private static final String VNR_REQUIRED_ERRORMESSAGE = "Das Feld 'Veranstaltungsnummer' muss gefüllt sein.";
    private static final String DONT_SAVE_CHANGES_MESSAGE = "Möchten sie alle nicht gespeicherten Änderungen verwerfen?";

    /**
     * Function-key codes that are combined with Ctrl: F5 focuses the VNR field, F6 the e-mail
     * field and F7 jumps to the next empty participant row. The radio buttons' key adapter
     * compares against the same codes.
     */
    public static final int VNR_CHAR = KeyEvent.VK_F5;

    private static final int EMAIL_CHAR = KeyEvent.VK_F6;

    public static final int NEW_EFN_CHAR = KeyEvent.VK_F7;

    /**
     * Ctrl+F7 and Ctrl+F6 key strokes. They are bound into the text fields' keymaps and also serve
     * as the accelerators shown for insertRowAction and emailAction.
     */
    private final static KeyStroke KEY_STROKE_EFN = KeyStroke.getKeyStroke(NEW_EFN_CHAR, KeyEvent.CTRL_MASK);

    private final static KeyStroke KEY_STROKE_EMAIL = KeyStroke.getKeyStroke(EMAIL_CHAR, KeyEvent.CTRL_MASK);

    /**
     * Keys into PersistentSettings: the last directory used in a file chooser, and the default
     * e-mail that clearUiComponents puts into a fresh form.
     */
    public static final String SAVE_DIR_KEY = "saveDir";

    public static final String EMAIL_KEY = "emailDefault";

    private static final String VERSION = "Version 2.3";

    private static final String ANZAHL_TOOLTIP = "Anzahl der Meldungen";

    private static final String VNR_TOOLTIP = "Veranstaltungsnummer ist 19stellig mit Prüfziffer.";

    private static final String MAIL_TOOLTIP = "Mailadresse für Rückmeldungen (xxx@yy.de)";

    private static final String CRYSTAL_ACTIONS = "/crystal/16x16/actions/";

    private static final String COMMON_ACTIONS = "/images/commonIcons/";

    private static final String TITLE = "EIV-Punktemeldung Fortbildung";

    private static final String MEDIEN_CB_TOOLTIP = "Strukturierte interaktive Fortbildung mit nachgewiesener Qualifizierung.";

    private static final String RB_KORREKTUR_TOOLTIP = "Alle vorherigen EFNs zu dieser Veranstaltungsnummer werden ungültig (gelöscht) und durch die neue Liste ersetzt.";

    private static final String RB_NACHMELDUNG_TOOLTIP = "Nur die angegebenen EFNs werden für die Veranstaltung neu (bzw. geändert) gemeldet.";

    private static final String RB_LOESCHEN_TOOLTIP = "Nur die angegebenen EFNs werden im System für diese Veranstaltung gelöscht.";

    public static final String LERNERFOLG_TOOLTIP = "Beim Anlegen einer neuen Zeile wird 'Lernerfolg' automatisch mit dem Wert der vorherigen Zeile belegt.";

    /**
     * Change only through setDirty, which also updates the title and the save action's enabled
     * state.
     */
    private boolean dirty = false;

    /**
     * Appended directly to the servlet base URL in createUrls.
     */
    private static final String UPLOAD_ACTION_NAME = "javaUpload.do";
    private static final String SITE_NAME_INDEX_JSP = "index.jsp";

    /**
     * Lower bounds that the resize listener in buildMasterPanel enforces on the frame size.
     */
    private static final int MIN_HEIGHT = 300;
    private static final int MIN_WIDTH = 340;

    /**
     * Shared by every save. The constructor configures it once with indentation and the output
     * encoding.
     */
    private Transformer transformer = null;

    /**
     * Set in the constructor before jbInit, because listeners created during jbInit already call
     * through it.
     */
    public static Hauptframe _self = null;

    /**
     * Each verifier is attached to its text field and is also called directly on string values
     * read from XML files during open and import.
     */
    private NumberVerifier anzahlVerifier = new NumberVerifier("Anzahl muss eine Zahl sein.");
    private EmailVerifier emailVerifier = new EmailVerifier("Email Addresse ist nicht gültig.");
    private VNRVerifier vnrVerifier = new VNRVerifier("Diese Veranstaltungsnummer ist nicht gültig.");

    private BorderLayout borderLayoutMasterPanelTop = new BorderLayout();
    private BorderLayout borderLayoutFrame = new BorderLayout();
    /**
     * Columns are a margin, a label column, a gap, a growing field column of at least 80dlu and a
     * margin. Rows alternate 3dlu gaps with content rows, so content sits at columns 2 and 4 and
     * rows 2, 4, 6 and 8.
     */
    private FormLayout veranstaltungsdatenLayout = new FormLayout(
            "5dlu, left:pref, 5dlu, 80dlu:grow, 5dlu",
            "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu");
    /**
     * One content column (2) with three content rows (2, 4, 6) for the three radio buttons.
     */
    private FormLayout meldungsArtLayout = new FormLayout(
            "5dlu, left:pref, 5dlu",
            "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu");

    /**
     * Parser for open and import, and the factory for new documents in createXML. It is created in
     * the constructor with external entities disabled.
     */
    private DocumentBuilder builder = null;

    private JPanel masterPanelTop = new JPanel();
    private JPanel veranstaltungsdatenPanel = new JPanel();
    private JPanel meldungsArtPanel = new JPanel();
    private JTextField anzahlTf = new JTextField();
    private JTextField emailTf = new JTextField();
    private JTextField vnrTf = new JTextField();
    private JCheckBox medienCB = new JCheckBox();

    private JLabel vnrLabel = new JLabel();
    private JLabel anzahlLabel = new JLabel();
    private JLabel emailLabel = new JLabel();
    private JLabel medienLabel = new JLabel();
    private JRadioButton rbKorrektur = new JRadioButton();
    private JRadioButton rbLoeschen = new JRadioButton();
    private JRadioButton rbNachmeldung = new JRadioButton();
    private JScrollPane teilnehmerScrollPane = new JScrollPane();
    private MyTable teilnehmerTable = new MyTable();
    private Action newAction;
    private Action insertRowAction;
    private Action openAction;
    private Action saveAction;
    private Action uploadAction;
    private Action uploadDirectAction;
    private Action aboutAction;
    private Action helpAction;
    private Action exitAction;
    private Action importAction;
    /**
     * Background colours for the validation state. The default is read from the look and feel's
     * TextField.background when the class loads.
     */
    public static Color VALIDATION_FAILED_BACKGROUND_COLOR = Color.orange;
    public static Color DEFAULT_BACKGROUND_COLOR = UIManager.getColor("TextField.background");
    /**
     * Always true, so the description panel is always built. showErrorInDescription and
     * showInfoInDescription dereference _descriptionPanel without a null check and depend on it.
     */
    private static final boolean _renderDescription = true;
    private static final String DESCRIPTION_FOR_PANEL = "";

    protected static final String HELP_PAGE = "help.html";

    protected static final String HELP_TITLE = "Onlinehilfe";

    private final static KeyStroke KEY_STROKE_VNR = KeyStroke.getKeyStroke(VNR_CHAR, KeyEvent.CTRL_MASK);

    private FrwColorGradientPanel _descriptionPanel;
    /**
     * Backing store for the last directory and the default e-mail. It is shared with the e-mail
     * verifier.
     */
    private PersistentSettings settings = new PersistentSettings();

    /**
     * With currentDir, names the file shown in the title by setDirty and preselected in the save
     * chooser. chooseFile sets both after a file is approved.
     */
    protected String currentFileName;
    private String currentDir;

    /**
     * Last known report type as one letter: K, N or L. The radio-button change listener compares
     * against it to decide whether a state change counts as an edit.
     */
    private String meldungsart = "K";

    /**
     * Last file chosen in the save action. New resets it to null.
     */
    protected File saveFile;

    /**
     * Runnable executed on saveThread. This class only switches its running flag through
     * startAutoSave and stopAutoSave.
     */
    private AutoSaver _saver = new AutoSaver();

    private Thread saveThread;

    private Action _removeAction;

    private AbstractAction vnrAction;

    private AbstractAction emailAction;

    /**
     * Both URLs are derived once in createUrls from the base URL passed to the constructor.
     */
    private String startSiteUrl;

    private String uploadActionUrl;

    /**
     * Derives the URLs and publishes itself in _self, then builds the whole UI, then creates the
     * XML parser and transformer, and finally starts the auto-save thread. Failures while building
     * the UI are only printed. Failure to create the XML components ends construction with a
     * RuntimeException.
     */
    public Hauptframe(String javaServletBaseUrl)
    {
        this.createUrls(javaServletBaseUrl);
        _self = this;
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns off resolution of external general and parameter entities for every document
            // that builder parses, which covers the open and import actions.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Comments are dropped, so the positional readers in parseXML and parseXMLForImport
            // only have to step over text nodes.
            dbf.setIgnoringComments(true);
            dbf.setIgnoringElementContentWhitespace(true);
            builder = dbf.newDocumentBuilder();
            // Identity transformer. The output declares and uses ISO-8859-15 and indents nested
            // elements.
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-15");
        } catch (Exception e)
        {
            throw new RuntimeException("Error instantiating XML Components");
        }
        this.vnrTf.requestFocus();

        // The thread is started here exactly once. Later code only switches the running flag
        // through startAutoSave and stopAutoSave.
        this.saveThread = new Thread(_saver);
        this.saveThread.start();

    }

    /**
     * Plain string concatenation, so the base must end with the path separator. A base of "X/"
     * yields "X/index.jsp" and "X/javaUpload.do".
     */
    private void createUrls(String javaServletBaseUrl)
    {
        this.startSiteUrl = javaServletBaseUrl + SITE_NAME_INDEX_JSP;
        this.uploadActionUrl = javaServletBaseUrl + UPLOAD_ACTION_NAME;
    }

    /**
     * The order matters. The actions must exist before the panels bind them to keymaps, toolbar
     * and menu. The description panel, created in buildMasterPanelTop, must exist before
     * clearUiComponents writes to it.
     */
    private void jbInit() throws Exception{
        this.createActions();
        this.buildMasterPanel();
        this.buildMasterPanelTop();
        this.buildVeranstaltungsdatenPanel();
        this.buildMeldungsArtPanel();
        this.buildTeilnehmerListePanel();

        this.pack();
        // clearUiComponents empties the table. One empty row is then added for typing, and dirty
        // is reset last because that insert fires the table listener that sets dirty.
        this.clearUiComponents();
        getModel().addRow();
        this.setDirty(false);
    }

    private void buildTeilnehmerListePanel()
    {
        // Places the participant table in the scroll pane. The vertical scrollbar is always shown;
        // the horizontal one only when needed.
        teilnehmerScrollPane.getViewport().add(teilnehmerTable, BorderLayout.CENTER);
        teilnehmerScrollPane.getViewport().setMinimumSize(new Dimension(10, 10));
        teilnehmerScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        teilnehmerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        teilnehmerTable.setColumnModel(teilnehmerTable.createDefaultColumnModel());
    }

    /**
     * Builds the report-type panel: three grouped radio buttons, each with a tooltip, a focus hint
     * in the description panel and the shared Ctrl shortcuts.
     */
    private void buildMeldungsArtPanel()
    {
        CellConstraints cc = new CellConstraints();
        meldungsArtPanel.setLayout(meldungsArtLayout);
        rbKorrektur.setText("Gesamtmeldung (Erst- und Korrekturmeldung)");
        rbKorrektur.setToolTipText(RB_KORREKTUR_TOOLTIP);
        // Radio buttons have no text keymap, so the Ctrl+F5, Ctrl+F7 and Ctrl+F6 shortcuts are
        // matched here by key code. They invoke the same actions that the text fields bind through
        // their keymaps.
        KeyAdapter keyadapter = new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.isControlDown() == true)
                {
                    if (e.getKeyCode() == Hauptframe.VNR_CHAR)
                    {
                        vnrAction.actionPerformed(new ActionEvent(e, 0, ""));
                    }
                    if (e.getKeyCode() == Hauptframe.NEW_EFN_CHAR)
                    {
                        insertRowAction.actionPerformed(new ActionEvent(e, 0, ""));
                    }
                    if (e.getKeyCode() == Hauptframe.EMAIL_CHAR)
                    {
                        emailAction.actionPerformed(new ActionEvent(e, 0, ""));
                    }

                }
                super.keyTyped(e);
            }
        };
        rbKorrektur.addKeyListener(keyadapter);
        // While a radio button has focus, its tooltip text is mirrored into the description panel.
        // On focus loss the panel is reset.
        rbKorrektur.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(RB_KORREKTUR_TOOLTIP);
            }

            public void focusLost(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(DESCRIPTION_FOR_PANEL);
            }
        });
        rbNachmeldung.setText("Nachmeldung (Einzelmeldungen Neu oder Korrektur)");
        rbNachmeldung.setToolTipText(RB_NACHMELDUNG_TOOLTIP);
        // Nachmeldung is the preselected type, matching what clearUiComponents restores.
        rbNachmeldung.setSelected(true);
        rbNachmeldung.addKeyListener(keyadapter);
        rbNachmeldung.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(RB_NACHMELDUNG_TOOLTIP);
            }

            public void focusLost(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(DESCRIPTION_FOR_PANEL);
            }
        });
        rbLoeschen.setText("Löschen (Einzelmeldungen)");
        rbLoeschen.setToolTipText(RB_LOESCHEN_TOOLTIP);
        rbLoeschen.addKeyListener(keyadapter);
        rbLoeschen.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(RB_LOESCHEN_TOOLTIP);
            }

            public void focusLost(FocusEvent e)
            {
                Hauptframe._self.showInfoInDescription(DESCRIPTION_FOR_PANEL);
            }
        });
        meldungsArtPanel.add(rbKorrektur, cc.xy(2, 2));
        meldungsArtPanel.add(rbNachmeldung, cc.xy(2, 4));
        meldungsArtPanel.add(rbLoeschen, cc.xy(2, 6));
        // The group keeps at most one button selected. Because one is preselected, exactly one
        // stays selected, which createXML and importFiles depend on when they derive K, L or N.
        ButtonGroup group = new ButtonGroup();
        group.add(rbKorrektur);
        group.add(rbLoeschen);
        group.add(rbNachmeldung);
    }

    /**
     * Builds the event-data form and wires the VNR and e-mail fields, the read-only count field
     * and the Lernerfolg checkbox, which is coupled to the table's column state.
     */
    private void buildVeranstaltungsdatenPanel()
    {
        CellConstraints cc = new CellConstraints();
        veranstaltungsdatenPanel.setLayout(veranstaltungsdatenLayout);

        // The InputVerifier keeps focus in the field while its content is invalid. Ctrl+F7 and
        // Ctrl+F6 jump from here to the table or to the e-mail field.
        vnrTf.setInputVerifier(vnrVerifier);
        vnrTf.getKeymap().addActionForKeyStroke(KEY_STROKE_EFN, insertRowAction);
        vnrTf.getKeymap().addActionForKeyStroke(KEY_STROKE_EMAIL, emailAction);
        vnrTf.getDocument().addDocumentListener(new TextFieldCleaner(vnrTf));
        vnrTf.addActionListener(new TextFieldListener());
        vnrTf.addKeyListener(new KeyAdapter()
        {
            // accepts only digits, at most 19 of them; control combinations pass through
            public void keyTyped(KeyEvent e)
            {
                char ch = e.getKeyChar();
                String text = vnrTf.getText();
                // Only the exact Ctrl mask passes through unfiltered. Ctrl+Shift combinations fall
                // into the digit filter below.
                if (e.getModifiers() == KeyEvent.CTRL_MASK)
                {
                    super.keyTyped(e);
                    return;
                }
                // The check uses the text before this key. With 18 digits present a 19th is
                // accepted, and with 19 present every further digit is consumed. Letters such as
                // 'A' are always consumed, while ignorable control characters such as backspace
                // pass.
                if ((Character.isDigit(ch) && text.length() != 19) || Character.isIdentifierIgnorable(ch))
                {
                    super.keyPressed(e);
                }
                else
                {
                    e.consume();
                }
            }
        });

        // Not editable by the user. Its value comes from recountEFN, parseXML or importFiles.
        anzahlTf.setEditable(false);
        emailVerifier.setSettings(settings);
        emailTf.setInputVerifier(emailVerifier);
        // Ctrl+F5 in the e-mail field jumps back to the VNR field.
        emailTf.getKeymap().addActionForKeyStroke(KEY_STROKE_VNR, vnrAction);
        emailTf.getDocument().addDocumentListener(new TextFieldCleaner(emailTf));
        emailTf.addActionListener(new TextFieldListener());
        vnrLabel.setText("Veranstaltungsnummer (VNR)");
        anzahlLabel.setText("Anzahl Teilnehmer");
        emailLabel.setText("E-Mail");
        anzahlTf.setText("0");
        emailLabel.setToolTipText(MAIL_TOOLTIP);
        vnrLabel.setToolTipText(VNR_TOOLTIP);
        anzahlLabel.setToolTipText(ANZAHL_TOOLTIP);
        anzahlTf.setToolTipText(ANZAHL_TOOLTIP);
        vnrTf.setToolTipText(VNR_TOOLTIP);
        emailTf.setToolTipText(MAIL_TOOLTIP);
        medienLabel.setText("Kategorie D / Lernerfolg");
        medienLabel.setToolTipText(MEDIEN_CB_TOOLTIP);
        medienCB.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        medienCB.setToolTipText(MEDIEN_CB_TOOLTIP);
        // Checking the box switches the table to its full column state and shows the Lernerfolg
        // hint. Unchecking returns the table to the EFN-only state. Either way the form counts as
        // edited.
        medienCB.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                if (medienCB.isSelected() == true)
                {
                    teilnehmerTable.changeStateToAll();
                    Hauptframe._self.showInfoInDescription(LERNERFOLG_TOOLTIP);
                }
                else
                {
                    teilnehmerTable.changeStateToEFN();
                    Hauptframe._self.showInfoInDescription(null);
                }
                Hauptframe.this.setDirty(true);
            }
        });
        // Initial state: box unchecked and table in EFN-only mode, so the two views agree before
        // any file is loaded.
        medienCB.setSelected(false);
        teilnehmerTable.changeStateToEFN();
        // After every model change: when the model reports isSelected_Lernerfolg, the box is
        // forced on and locked. Otherwise it becomes editable again. setAllEnabledAndFocus follows
        // the same rule.
        teilnehmerTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                MyTableModel model = (MyTableModel) teilnehmerTable.getModel();
                if (model.isSelected_Lernerfolg() == true)
                {
                    teilnehmerTable.changeStateToAll();
                    medienCB.setSelected(true);
                    medienCB.setEnabled(false);
                }
                else
                {
                    medienCB.setEnabled(true);
                }
            }
        });
        // Labels go in column 2 and inputs in column 4, on content rows 2, 4, 6 and 8 of
        // veranstaltungsdatenLayout.
        veranstaltungsdatenPanel.add(vnrLabel, cc.xy(2, 2));
        veranstaltungsdatenPanel.add(vnrTf, cc.xy(4, 2));

        veranstaltungsdatenPanel.add(anzahlLabel, cc.xy(2, 4));
        veranstaltungsdatenPanel.add(anzahlTf, cc.xy(4, 4));
        veranstaltungsdatenPanel.add(emailLabel, cc.xy(2, 6));
        veranstaltungsdatenPanel.add(emailTf, cc.xy(4, 6));
        veranstaltungsdatenPanel.add(medienLabel, cc.xy(2, 8));
        veranstaltungsdatenPanel.add(medienCB, cc.xy(4, 8));
    }

    /**
     * Arranges the top area with the event form in the centre, the report type to the east, and
     * the toolbar above the description panel to the north. It also installs the menu bar.
     */
    private void buildMasterPanelTop()
    {
        masterPanelTop.setLayout(this.borderLayoutMasterPanelTop);
        FrwSimpleInternalFrame veranstaltungsdatenFrame = new FrwSimpleInternalFrame("Veranstaltungsdaten", null, this.veranstaltungsdatenPanel);
        FrwSimpleInternalFrame meldungsArtFrame = new FrwSimpleInternalFrame("Meldungsart", null, this.meldungsArtPanel);
        masterPanelTop.add(veranstaltungsdatenFrame, BorderLayout.CENTER);
        masterPanelTop.add(meldungsArtFrame, BorderLayout.EAST);
        JPanel panelToolbarAndDescription = new JPanel();
        panelToolbarAndDescription.setLayout(new BorderLayout());
        panelToolbarAndDescription.add(createToolbar(), BorderLayout.NORTH);
        if (Hauptframe._renderDescription == true)
        {
            panelToolbarAndDescription.add(createDescriptionPanel(), BorderLayout.SOUTH);
        }
        masterPanelTop.add(panelToolbarAndDescription, BorderLayout.NORTH);
        setJMenuBar(createMenuBar());
    }

    /**
     * Creates every Action used by the keymaps, the toolbar and the menu. It must run before any
     * builder method that references these fields.
     */
    private void createActions()
    {
        emailAction = new AbstractAction("Email")
        {
            public void actionPerformed(ActionEvent evt)
            {
                // stopEditing returns false when the table cannot commit the current cell. The
                // jump is then skipped and focus stays in the table.
                if (teilnehmerTable.stopEditing() == false)
                {
                    return;
                }
                emailTf.requestFocus();
            }
        };
        emailAction.putValue(Action.SHORT_DESCRIPTION, "Springe zu leere Zeile.");
        emailAction.putValue(Action.ACCELERATOR_KEY, KEY_STROKE_EMAIL);
        insertRowAction = new AbstractAction("EFN")
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (teilnehmerTable.stopEditing() == false)
                {
                    return;
                }
                // Commits the cell edit first so the valid-row count that jumpToLastEFN relies on
                // includes it.
                jumpToLastEFN();
            }
        };
        insertRowAction.putValue(Action.SHORT_DESCRIPTION, "Springe zu leere Zeile.");
        insertRowAction.putValue(Action.ACCELERATOR_KEY, KEY_STROKE_EFN);
        vnrAction = new AbstractAction("VNR")
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (teilnehmerTable.stopEditing() == false)
                {
                    return;
                }
                vnrTf.requestFocus();
            }
        };
        vnrAction.putValue(Action.SHORT_DESCRIPTION, "Springe zum VNR Feld.");
        vnrAction.putValue(Action.ACCELERATOR_KEY, KEY_STROKE_VNR);
        // Resets to a blank form with one empty row after confirmation when there are unsaved
        // changes.
        newAction = new AbstractAction("new", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "filenew.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                if (isDirty() == true)
                {
                    // The default answer is No. A No keeps the current data untouched.
                    if (FrwMessageHandler.showQuestionMessage(Hauptframe._self, DONT_SAVE_CHANGES_MESSAGE, new String[]{"Ja", "Nein"},
                        JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION)
                    {
                        return;
                    }
                }
                // Auto-save is switched off, and saveFile is cleared after the reset.
                stopAutoSave();
                currentFileName = "";
                clearUiComponents();
                getModel().addRow();
                setDirty(false);
                saveFile = null;
            }
        };
        newAction.putValue(Action.SHORT_DESCRIPTION, "Erzeuge ein neues, leeres Formular.");
        newAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        openAction = new AbstractAction("open", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "fileopen.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Discards any half-typed cell value instead of committing it, so it cannot count
                // as an unsaved change.
                cancelEditing();
                if (isDirty() == true)
                {
                    if (FrwMessageHandler.showQuestionMessage(Hauptframe._self, DONT_SAVE_CHANGES_MESSAGE, new String[]{"Ja", "Nein"},
                        JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION)
                    {
                        return;
                    }
                }
                File file = chooseFile(true);
                if (file == null)
                {
                    return;
                }
                try
                {
                    stopAutoSave();
                    // parseXML reports structural problems in its own dialogs. Only parser and I/O
                    // exceptions reach the handlers below.
                    Document dom = builder.parse(file);
                    Element doc = dom.getDocumentElement();
                    Hauptframe.this.parseXML(doc);
                }
                catch (SAXException e)
                {
                    FrwMessageHandler.showErrorMessage(Hauptframe._self, e.getLocalizedMessage());
                }
                catch (IOException e)
                {
                    FrwMessageHandler.showErrorMessage(Hauptframe._self, e.getLocalizedMessage());
                }
                // These steps run after success and after a caught exception alike. The checkbox
                // is set when any loaded row has Lernerfolg, and the form is marked clean.
                checkForMedienveranstaltung();
                Hauptframe.this.setDirty(false);
                showErrorInDescription("");
            }
        };
        openAction.putValue(Action.SHORT_DESCRIPTION, "Öffne eine existierende Datei.");
        openAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK));
        importAction = new AbstractAction("import", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "fileimport.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelEditing();
                // An import needs a valid, non-empty VNR so that parseXMLForImport can reject
                // files with a different one. The verifier and the emptiness test are separate
                // checks.
                if (Hauptframe.verify(vnrTf) == false)
                {
                    return;
                }
                if (vnrTf.getText().length() == 0)
                {
                    // The message is set now and set again once the events already queued have
                    // been processed, so later focus handlers that reset the panel do not hide it.
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showErrorInDescription(VNR_REQUIRED_ERRORMESSAGE);
                        }
                    });
                    showErrorInDescription(VNR_REQUIRED_ERRORMESSAGE);
                    vnrTf.setEnabled(true);
                    vnrTf.requestFocus();
                    return;
                }
                File[] file = chooseFiles();
                if (file == null)
                {
                    return;
                }
                try
                {
                    // importFiles marks the form dirty for each merged file, but the action ends
                    // by marking it clean.
                    stopAutoSave();
                    importFiles(file);
                }
                catch (SAXException e)
                {
                    FrwMessageHandler.showErrorMessage(Hauptframe._self, e.getLocalizedMessage());
                }
                catch (IOException e)
                {
                    FrwMessageHandler.showErrorMessage(Hauptframe._self, e.getLocalizedMessage());
                }
                Hauptframe.this.setDirty(false);
                showErrorInDescription("");
            }
        };
        importAction.putValue(Action.SHORT_DESCRIPTION, "Importiere eine oder mehrere existierende Dateien mit gleicher VNR.");
        importAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK));
        saveAction = new AbstractAction("save", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "filesave.gif"))
        {
            // Save sequence: commit the cell edit, require a VNR, run all verifiers, recount the
            // participants, choose a file, confirm any overwrite, write, then enable auto-save.
            public void actionPerformed(ActionEvent evt)
            {
                showErrorInDescription("");
                if (teilnehmerTable.stopEditing() == false)
                {
                    return;
                }
                if (vnrTf.getText().equals(""))
                {
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showErrorInDescription(VNR_REQUIRED_ERRORMESSAGE);
                        }
                    });
                    vnrTf.setEnabled(true);
                    vnrTf.requestFocus();
                    return;
                }
                if (verifyAll() == false)
                {
                    return;
                }
                // Writes the number of valid rows into the count field before writing, so
                // Teilnehmeranzahl in the file matches the EFNs written.
                recountEFN();
                saveFile = chooseFile(false);
                if (saveFile == null)
                {
                    return;
                }
                // The default answer here is Yes. Declining clears the remembered file name and
                // leaves the form dirty.
                if (saveFile.exists() == true)
                {
                    if (FrwMessageHandler.showQuestionMessage(Hauptframe._self, "Es existiert bereits eine Datei mit diesem Namen.\n Möchten sie die Datei überschreiben?",
                        new String[]{"Ja", "Nein"}, JOptionPane.YES_OPTION) == JOptionPane.YES_OPTION)
                    {
                        saveToFile(saveFile);
                        startAutoSave();
                    }
                    else
                    {
                        currentFileName = "";
                        setDirty(true);
                    }
                }
                else
                {
                    saveToFile(saveFile);
                    startAutoSave();
                }
                // Runs whether or not the file was written, leaving the form editable with the
                // cursor in the next empty row.
                setAllEnabledAndFocus(true, null);
                jumpToLastEFN();
            }
        };
        saveAction.putValue(Action.SHORT_DESCRIPTION, "Speichere die Daten als XML-Datei.");
        saveAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        uploadAction = new AbstractAction("upload", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "network.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    // With unsaved changes the user may still continue (default Yes). The start
                    // page then opens in the system browser.
                    if (isDirty() == true)
                    {
                        if (FrwMessageHandler.showQuestionMessage(Hauptframe._self, "Die Datei ist noch nicht gespeichert. Möchten sie fortfahren?",
                            new String[]{"Ja", "Nein"}, JOptionPane.YES_OPTION) == JOptionPane.NO_OPTION)
                        {
                            return;
                        }
                    }
                    BrowserLauncher.openURL(startSiteUrl);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    showErrorInDescription("Der Browser konnte nicht gestartet werden: " + e.getLocalizedMessage());
                }
            }
        };
        uploadAction.putValue(Action.SHORT_DESCRIPTION, "Zum Datei-Upload.");
        uploadAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
        uploadDirectAction = new AbstractAction("uploadDirectAction", FileHandler.loadImageIcon(CRYSTAL_ACTIONS
                + "directupload.gif"))
        {
            // Uploads a file chosen from disk, not the form's current contents. It needs a file, a
            // password and the VNR read from that file, and each missing piece ends the action
            // with a message.
            public void actionPerformed(ActionEvent evt)
            {

                File file = chooseFile(true);
                if (file == null){
                    Hauptframe._self.showErrorInDescription("Es wurde keine Datei ausgewählt. Dateiupload wurde abgebrochen.");
                    return;
                }
                String password = askUserPassword();
                if (password == null){
                    Hauptframe._self.showErrorInDescription("Das Passwort wurde nicht gesetzt. Der Vorgang 'direkter Upload' wurde abgebrochen.");
                    return;
                }
                String veranstaltungsnummer = null;
                try
                {
                    // getVnrFromXML parses separately and only reads the first VNR element. The
                    // parser's three exception types each get their own message.
                    veranstaltungsnummer = getVnrFromXML(file);
                } catch (ParserConfigurationException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Beim Parsen der XML Datei ist ein Fehler aufgetreten.");
                    return;
                } catch (SAXException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Ein XML Verarbeitungsfehler ist aufgetreten.");
                    return;
                } catch (IOException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Beim Lesen der Datei ist ein Fehler aufgetreten.");
                    return;
                }

                try
                {
                    // Posts the file with its VNR and password to uploadActionUrl. The HTTP status
                    // decides the outcome, and on 200 the poster's own error flag decides it.
                    FilePoster fp = new FilePoster(uploadActionUrl);
                    fp.send(file, veranstaltungsnummer, password);

                    int statusCode = fp.getStatusCode();

                    switch (statusCode)
                    {
                        case HttpStatus.SC_OK:
                        {
                            if(fp.hasErrors())
                            {
                                // The server's error text goes into a dialog with no parent, and
                                // the description panel names the affected file.
                                JOptionPane.showMessageDialog(null, fp.getErrorString());
                                Hauptframe._self.showErrorInDescription("Die Datei '" + file.getName() + "' konnte auf dem Server nicht ordentlich verarbeitet werden.");
                            } else
                            {
                                Hauptframe._self.showInfoInDescription("Die Datei '" + file.getName() + "' wurde erfolgreich zum Server übertragen.");
                            }
                        } break;
                        // Any status other than 200 counts as not received, and the number is
                        // shown to the user.
                        default:
                        {
                            Hauptframe._self.showErrorInDescription("Der Server hat die Datei nicht erhalten. Fehlercode des Servers: " + statusCode);
                        }
                    }
                } catch (HttpException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Ein XML/HTTP Fehler ist aufgetreten.");
                } catch (SAXException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Ein Fehler beim Parsen der Antwort-Datei ist aufgetreten.");
                } catch (ParserConfigurationException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Die Connection zum EIV Server konnte aufgrund eines Protokolfehlers nicht hergestellt werden. Die Datei wurde nicht versendet.");
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Die ausgewählte Datei konnte nicht gefunden werden");
                } catch (IOException e)
                {
                    e.printStackTrace();
                    Hauptframe._self.showErrorInDescription("Ein Übertragungsfehler ist aufgetreten.");
                }
            }
        };
        uploadDirectAction.putValue(Action.SHORT_DESCRIPTION, "Zum direkten Datei-Upload.");
        uploadDirectAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));

        aboutAction = new AbstractAction("about", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "info.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Shows the about box with the VERSION constant.
                FrwAboutBox frwAboutBox = new FrwAboutBox();
                frwAboutBox.setVersionString(Hauptframe.VERSION);
                frwAboutBox.createDialog().setVisible(true);
            }
        };
        aboutAction.putValue(Action.SHORT_DESCRIPTION, "über dieses Programm.");
        aboutAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));

        helpAction = new AbstractAction("help", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "help.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    // Errors while opening the help dialog are printed and shown in a dialog
                    // instead of being passed on.
                    new OnlineHilfeDialog(Hauptframe.this, HELP_TITLE, true, HELP_PAGE);
                } catch (Exception e)
                {
                    e.printStackTrace(System.err);
                    JOptionPane.showMessageDialog(Hauptframe.this, e.getMessage(), "Fehler",
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        helpAction.putValue(Action.SHORT_DESCRIPTION, "Öffne die Dokumentation.");
        helpAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        exitAction = new AbstractAction("exit", FileHandler.loadImageIcon(COMMON_ACTIONS + "exit.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Exits the JVM only when askForClose agrees. The window-closing handler uses the
                // same check.
                if (askForClose() == true)
                {
                    System.exit(0);
                }
            }
        };
        exitAction.putValue(Action.SHORT_DESCRIPTION, "Programm beenden.");
        exitAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
    }


    /**
     * The dialog is shown when initAndShowGui is called. A null password is treated by the caller
     * as cancellation.
     */
    private String askUserPassword(){
        PasswortDialog passwortDialog = new PasswortDialog();
        passwortDialog.initAndShowGui();
        return passwortDialog.getPassword();
    }

    /**
     * Only flips the saver's running flag. The thread started in the constructor keeps running
     * either way.
     */
    protected void startAutoSave()
    {
        this._saver.setRunning(true);
    }

    protected void stopAutoSave()
    {
        this._saver.setRunning(false);
    }

    /**
     * Builds the non-floating toolbar in the order new, open, import, save, then upload and direct
     * upload, then about, help and exit. Horizontal glue pushes the last group to the right.
     */
    private Component createToolbar()
    {
        JToolBar bar = new JToolBar();
        try
        {
            bar.setFloatable(false);
            bar.add(new FrwToolbarButton(newAction));
            FrwToolbarButton openButton = new FrwToolbarButton(openAction);
            // Asks Swing to run the focus owner's InputVerifier before this button takes focus, so
            // an invalid field can keep focus from the open, import, save and direct-upload
            // buttons.
            openButton.setVerifyInputWhenFocusTarget(true);
            bar.add(openButton);
            FrwToolbarButton importButton = new FrwToolbarButton(importAction);
            importButton.setVerifyInputWhenFocusTarget(true);
            bar.add(importButton);
            bar.add(Box.createHorizontalStrut(14));
            FrwToolbarButton saveButton = new FrwToolbarButton(saveAction);
            saveButton.setVerifyInputWhenFocusTarget(true);
            bar.add(saveButton);
            bar.add(Box.createHorizontalStrut(5));
            bar.addSeparator();
            bar.add(Box.createHorizontalStrut(10));
            bar.addSeparator();
            bar.add(new FrwToolbarButton(uploadAction));
            FrwToolbarButton uploadDirectButton = new FrwToolbarButton(uploadDirectAction);
            uploadDirectButton.setVerifyInputWhenFocusTarget(true);
            bar.add(uploadDirectButton);
            bar.add(Box.createHorizontalGlue());
            bar.add(new FrwToolbarButton(aboutAction));
            bar.add(new FrwToolbarButton(helpAction));
            bar.addSeparator();
            bar.add(new FrwToolbarButton(exitAction));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bar;
    }

    /**
     * Reuses the same Action objects as the toolbar, so enabling an action such as save also
     * affects its menu item. The menu texts replace the action names.
     */
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        JMenu helpMenu = new JMenu();
        JMenuItem newMenuItem = new JMenuItem(newAction);
        JMenuItem openMenuItem = new JMenuItem(openAction);
        JMenuItem importMenuItem = new JMenuItem(importAction);
        JMenuItem saveMenuItem = new JMenuItem(saveAction);
        JMenuItem uploadMenuItem = new JMenuItem(uploadAction);
        JMenuItem uploadDirectMenuItem = new JMenuItem(uploadDirectAction);
        JMenuItem aboutMenuItem = new JMenuItem(aboutAction);
        JMenuItem helpMenuItem = new JMenuItem(helpAction);
        JMenuItem exitMenuItem = new JMenuItem(exitAction);

        fileMenu.setText("Datei");
        newMenuItem.setText("Neu");
        openMenuItem.setText("Öffnen");
        importMenuItem.setText("Importieren");
        saveMenuItem.setText("Speichern");
        uploadMenuItem.setText("Upload");
        uploadDirectMenuItem.setText("Direkter Upload");
        exitMenuItem.setText("Beenden");

        helpMenu.setText("Hilfe");
        helpMenuItem.setText("Hilfe");
        aboutMenuItem.setText("Info");

        fileMenu.add(newMenuItem);
        fileMenu.add(openMenuItem);
        fileMenu.add(importMenuItem);
        fileMenu.add(saveMenuItem);
        fileMenu.add(uploadMenuItem);
        fileMenu.add(uploadDirectMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        helpMenu.add(helpMenuItem);
        helpMenu.addSeparator();
        helpMenu.add(aboutMenuItem);

        // Alt+D opens the Datei menu and Alt+H opens the Hilfe menu. The glue in between
        // right-aligns Hilfe.
        fileMenu.setMnemonic(KeyEvent.VK_D);
        helpMenu.setMnemonic(KeyEvent.VK_H);

        menuBar.add(fileMenu);
        menuBar.add(Box.createHorizontalGlue());
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Sets the title and fills the content pane with the top panel to the north and the
     * participant list, with its own remove toolbar, in the centre. It also installs the size
     * guard and the dirty-tracking listeners.
     */
    private void buildMasterPanel()
    {
        this.setTitle(TITLE);
        JToolBar bar = new JToolBar();
        // Deletes the selected row. When the table becomes empty one blank row is added back, so
        // the table never stays without a row to type into.
        this._removeAction = new AbstractAction("remove", FileHandler.loadImageIcon(CRYSTAL_ACTIONS + "editdelete.gif"))
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelEditing();
                teilnehmerTable.removeSelectedRow();
                if (teilnehmerTable.getRowCount() == 0)
                {
                    ((MyTableModel) teilnehmerTable.getModel()).addRow();
                }
                setAllEnabledAndFocus(true, null);
                showErrorInDescription(null);
            }
        };
        _removeAction.putValue(Action.ACCELERATOR_KEY, KeyStroke
                .getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK));
        bar.add(new FrwToolbarButton(_removeAction, "Lösche die selektierte Zeile."));
        FrwSimpleInternalFrame teilnehmerListe = new FrwSimpleInternalFrame("Teilnehmerliste", bar,
                teilnehmerScrollPane);
        getContentPane().setLayout(this.borderLayoutFrame);
        getContentPane().add(masterPanelTop, BorderLayout.NORTH);
        getContentPane().add(teilnehmerListe, BorderLayout.CENTER);
        // Clamps the frame to at least 340x300 after each resize. Dragging to 300x250 gives
        // 340x300, for example. setSize is only called when the size changed, so a resize that is
        // already large enough triggers nothing more.
        this.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                Dimension dim = getSize();
                if (dim.width < Hauptframe.MIN_WIDTH)
                {
                    dim.setSize(Hauptframe.MIN_WIDTH, dim.height);
                }
                if (dim.height < Hauptframe.MIN_HEIGHT)
                {
                    dim.setSize(dim.width, Hauptframe.MIN_HEIGHT);
                }
                if (dim.equals(getSize()) == false)
                {
                    setSize(dim);
                }
            }
        });

        this.addListeners();

    }

    /**
     * Connects every editable input to setDirty and routes window closing through the
     * unsaved-changes prompt.
     */
    private void addListeners()
    {
        ChangeListener cl = new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // ChangeListener also fires on rollover and press, so selections that match
                // meldungsart are filtered. The cases fall through: with 'K' the listener returns
                // if any button is selected, with 'N' if Nachmeldung or Löschen is, and with 'L'
                // only if Löschen is. Anything else marks the form dirty.
                if (e.getSource() instanceof JRadioButton)
                {
                    switch (meldungsart.charAt(0))
                    {
                        case 'K':
                        {
                            if (rbKorrektur.isSelected() == true)
                            {
                                return;
                            }
                        }
                        case 'N':
                        {
                            if (rbNachmeldung.isSelected() == true)
                            {
                                return;
                            }
                        }
                        case 'L':
                        {
                            if (rbLoeschen.isSelected() == true)
                            {
                                return;
                            }
                        }
                    }
                    setDirty(true);
                }
                else
                {
                    setDirty(true);
                }
            }
        };
        // Every text insertion, removal or attribute change marks the form dirty, including
        // programmatic setText calls. Loaders therefore call setDirty(false) afterwards.
        DocumentListener dl = new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                update(e);
            }

            public void insertUpdate(DocumentEvent e)
            {
                update(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                update(e);
            }

            private void update(DocumentEvent e)
            {
                setDirty(true);
            }
        };
        vnrTf.getDocument().addDocumentListener(dl);
        emailTf.getDocument().addDocumentListener(dl);
        // The read-only count field is included, so recountEFN also marks the form dirty.
        anzahlTf.getDocument().addDocumentListener(dl);
        rbKorrektur.addChangeListener(cl);
        rbLoeschen.addChangeListener(cl);
        rbNachmeldung.addChangeListener(cl);
        TableModelListener tableModelListener = new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                setDirty(true);
            }
        };

        // A second table listener next to the one for the Lernerfolg checkbox: any row change
        // marks the form dirty.
        teilnehmerTable.getModel().addTableModelListener(tableModelListener);

        // The close button does nothing by itself. The window listener below asks first and then
        // ends the JVM.
        _self.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (askForClose() == true)
                {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * Shows a single-file open or save dialog restricted to .xml files. It returns the chosen
     * file, or null on cancel, and remembers the directory and name for the next dialog and for
     * the title.
     */
    protected File chooseFile(boolean open)
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(open == true ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(open == true ? "Öffnen" : "Speichern");
        chooser.setApproveButtonText(open == true ? "Öffnen" : "Speichern");
        // The directory falls back to the one stored in settings the first time. After that the
        // in-memory value is reused.
        if (this.currentDir == null)
        {
            this.currentDir = this.settings.getProperty(Hauptframe.SAVE_DIR_KEY);
        }
        if (this.currentDir != null)
        {
            chooser.setCurrentDirectory(new File(this.currentDir));
            // Preselects the current file name, so saving again offers the same file.
            if (this.currentFileName != null && this.currentFileName.length() > 0)
            {
                File selectedFile = new File(this.currentDir + File.separator + this.currentFileName);
                chooser.setSelectedFile(selectedFile);
            }
        }
        chooser.setFileFilter(new XMLFileFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Accepts the selection only when the name has at most 59 characters and the path ends in
        // ".xml".
        chooser.setInputVerifier(new InputVerifier()
        {
            public boolean verify(JComponent input)
            {
                if (input instanceof JFileChooser)
                {
                    JFileChooser chooser = (JFileChooser) input;
                    if (chooser.getSelectedFile().getName().length() > 59)
                    {
                        return false;
                    }
                    return chooser.getSelectedFile().getAbsolutePath().endsWith(".xml");
                }
                return false;
            }
        });
        int retval = open == true ? chooser.showOpenDialog(this) : chooser.showSaveDialog(this);
        if (retval == JFileChooser.APPROVE_OPTION)
        {
            File result = chooser.getSelectedFile();
            // The parent directory is persisted right away, even if a save dialog later rejects
            // the name.
            this.currentDir = result.getParent();
            this.settings.setProperty(Hauptframe.SAVE_DIR_KEY, this.currentDir);
            // Save appends the extension when it is missing: "meldung" becomes "meldung.xml". Open
            // keeps the name as chosen.
            if (open == false && !result.getName().endsWith(".xml"))
            {
                result = new File(result.getParentFile(), result.getName() + ".xml");
            }
            this.currentFileName = result.getName();
            // A name of 60 or more characters after the extension is added shows an error and
            // reopens the dialog. The result of that new dialog, possibly null, is returned.
            if (open == false && result.getName().length() > 59)
            {
                this.showError("Der gewählte Dateiname ist zu lang. \nDas Hochladen funktioniert nur mit Dateien deren Name kürzer als 55 Zeichen ist.\nBitte wählen sie einen kürzeren Namen.");
                result = chooseFile(open);
            }
            return result;
        }
        return null;
    }

    /**
     * Multi-select version of chooseFile for import, with the same .xml and 59-character checks
     * applied to every selected file.
     */
    protected File[] chooseFiles()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle("Importieren");
        chooser.setApproveButtonText("Importieren");
        chooser.setMultiSelectionEnabled(true);
        if (this.currentDir == null)
        {
            this.currentDir = this.settings.getProperty(Hauptframe.SAVE_DIR_KEY);
        }
        if (this.currentDir != null)
        {
            chooser.setCurrentDirectory(new File(this.currentDir));
        }
        chooser.setFileFilter(new XMLFileFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setInputVerifier(new InputVerifier()
        {
            public boolean verify(JComponent input)
            {
                if (input instanceof JFileChooser)
                {
                    JFileChooser chooser = (JFileChooser) input;
                    File[] files = chooser.getSelectedFiles();
                    for (int i = 0; i < files.length; i++)
                    {
                        if (files[i].getName().length() > 59)
                        {
                            return false;
                        }

                        if (!files[i].getAbsolutePath().endsWith(".xml"))
                        {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        int retval = chooser.showOpenDialog(this);
        if (retval == JFileChooser.APPROVE_OPTION)
        {
            File[] result = chooser.getSelectedFiles();
            // The directory of the first selected file becomes the remembered directory.
            this.currentDir = result[0].getParent();
            this.settings.setProperty(Hauptframe.SAVE_DIR_KEY, this.currentDir);
            return result;
        }
        return null;
    }

    /**
     * Resets the form to an empty state without rows, with Nachmeldung selected, the default
     * e-mail from settings, the checkbox unchecked and the description cleared. Callers add the
     * starting row themselves.
     */
    private void clearUiComponents()
    {
        vnrTf.setText("");
        anzahlTf.setText("");
        emailTf.setText(settings.getProperty(Hauptframe.EMAIL_KEY, ""));
        // Removes index 0 until the model is empty, so later indices never shift under the loop.
        while (teilnehmerTable.getRowCount() > 0)
        {
            getModel().removeRow(0);
        }

        // meldungsart is reset to "K" while the Nachmeldung button is selected. The change
        // listener compares button changes against this value.
        meldungsart = "K";
        rbKorrektur.setSelected(false);
        rbLoeschen.setSelected(false);
        rbNachmeldung.setSelected(true);
        medienCB.setSelected(false);
        showErrorInDescription(null);
        setDirty(false);
        this.verifyAll();
        this.setAllEnabledAndFocus(true, null);
        vnrTf.requestFocus();
    }

    /**
     * Creates an element in the parent's document and appends it as the parent's last child, so
     * callers build elements in the order they must appear.
     */
    private Element createAndAdd(String name, Node parent)
    {
        Element e = parent.getOwnerDocument().createElement(name);
        parent.appendChild(e);
        return e;
    }

    private Element createAndAdd(String name, Node parent, String value)
    {
        Element e = createAndAdd(name, parent);
        setTextValue(e, value);
        return e;
    }

    /**
     * Writes one Teilnehmer element with EFN, three J/N flags and Punkte_Referent as a decimal
     * string. Rows with an empty EFN produce no element at all.
     */
    void createParticipantElement(Element vparent, TeilnehmerData tdata)
    {
        if (tdata.getEfn().length() > 0)
        {
            Element tparent = createAndAdd("Teilnehmer", vparent);
            createAndAdd("EFN", tparent, tdata.getEfn());
            createAndAdd("Punkte_Basis_JN", tparent, tdata.isBasis() == true ? "J" : "N");
            createAndAdd("Punkte_Zusatz_Lernkontrolle_JN", tparent, tdata.isLern() == true ? "J" : "N");
            createAndAdd("Punkte_Interaktivitaet_JN", tparent, tdata.isInter() == true ? "J" : "N");
            createAndAdd("Punkte_Referent", tparent, Integer.toString(tdata.getPunkte()));
        }
    }

    /**
     * Builds the report document in the fixed element order VNR, Meldungsart, Teilnehmeranzahl,
     * optional EMAIL, then Teilnehmer. parseXML and parseXMLForImport read the children by
     * position, so this order must be kept.
     */
    public Document createXML()
    {
        Document doc = builder.newDocument();
        Element rootElement = doc.createElement("Veranstaltung");
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        rootElement.setAttribute("xsi:noNamespaceSchemaLocation", "eiv-punktemeldung.xsd");
        doc.appendChild(rootElement);
        String vnr = vnrTf.getText().trim();
        Element vnrElement = createAndAdd("VNR", rootElement);
        setTextValue(vnrElement, vnr);
        // L wins when Löschen is selected and N when Nachmeldung is. Otherwise the type stays K.
        // The value is also stored in meldungsart.
        this.meldungsart = "K";
        if (rbLoeschen.isSelected() == true)
        {
            this.meldungsart = "L";
        }
        if (rbNachmeldung.isSelected() == true)
        {
            this.meldungsart = "N";
        }
        createAndAdd("Meldungsart", rootElement, meldungsart);
        createAndAdd("Teilnehmeranzahl", rootElement, anzahlTf.getText());
        if (emailTf.getText().length() > 0)
        {
            createAndAdd("EMAIL", rootElement, emailTf.getText());
        }
        // Sets on each row object returned by the model Punkte to 0, Basis to true and, unless the
        // checkbox is on, Lernerfolg to false, before it is written.
        for (int i = 0; i < getModel().getRowCount(); i++)
        {
            TeilnehmerData tndData = getModel().getRowObject(i);
            if (medienCB.isSelected() == false)
            {
                tndData.setLern(false);
            }
            tndData.setPunkte(0);
            tndData.setBasis(true);
            createParticipantElement(rootElement, tndData);
        }
        return doc;
    }

    private MyTableModel getModel()
    {
        return (MyTableModel) teilnehmerTable.getModel();
    }

    /**
     * Returns null when the node is missing or has another name, the text of its first child when
     * that is a text node, and "" otherwise. Callers treat null as a missing element.
     */
    private String getNodeValue(Node node, String attribute)
    {
        if (node == null) return null;
        if (attribute.equals(node.getNodeName()))
        {
            Node n = node.getFirstChild();
            if (n != null && n instanceof Text)
            {
                return n.getNodeValue();
            }
            else
            {
                return "";
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * getValidRows serves as the row index, so with three valid rows the cursor goes to index 3,
     * the fourth row. Afterwards the method loops, sleeping 100 ms between checks, until the table
     * reports that it is editing.
     */
    public void jumpToLastEFN()
    {
        MyTableModel model = (MyTableModel) teilnehmerTable.getModel();

        int row = model.getValidRows();

        jumpToRow(row);

        teilnehmerTable.editCellAt(row, 0);
        while (teilnehmerTable.isEditing() == false)
        {
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks the editing cell as column 0 of the given row and gives the table focus. jumpToLastEFN
     * then starts the actual edit.
     */
    private void jumpToRow(int row)
    {
        teilnehmerTable.setEditingRow(row);
        teilnehmerTable.setEditingColumn(0);
        teilnehmerTable.requestFocus();
    }

    /**
     * Reads one Teilnehmer element by position for an import. Errors add a message and return
     * false, which aborts the whole file. A duplicate EFN adds a notice, is skipped and returns
     * true. A valid row is added to vidata.
     */
    private boolean parseTeilnehmerForImport(Element teilnehmer, VeranstaltungsData vdata, VeranstaltungsData vidata, ArrayList messages)
    {
        int index;
        TeilnehmerData tdata = new TeilnehmerData();
        NodeList nodes = teilnehmer.getChildNodes();
        String tmp;
        index = skipText(nodes, 0);
        tmp = getNodeValue(nodes.item(index++), "EFN");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'EFN' fehlt im Node 'Teilnehmer'."));
            return false;
        }
        // EFNs of up to 30 characters must pass the Luhn check in MyTableModel before they are
        // taken into the row.
        if (tmp.length() <= 30)
        {
            if (MyTableModel.isEFNLuhnValid(tmp) == false)
            {
                messages.add(createXmlFileErrorMessage("'" + tmp + "' ist keine gültige EFN."));
                return false;
            }
            tdata.setEfn(tmp);
        }
        // An EFN counts as a duplicate if it is already in the form or merged data (vdata) or
        // earlier in this file (vidata).
        if (tmp.length() > 0 && (vidata.getEfns().contains(tmp) == true || vdata.getEfns().contains(tmp) == true))
        {
            messages.add("EFN '" + tmp + "' wurde nicht hinzugefügt, da schon vorhanden.");
            return true;
        }
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Basis_JN");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Basis_JN' fehlt im Node 'Teilnehmer'."));
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Basis_JN' darf nur 'J' oder 'N' annehmen."));
            return false;
        }
        tdata.setBasis(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Zusatz_Lernkontrolle_JN");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Zusatz_Lernkontrolle_JN' fehlt im Node 'Teilnehmer'."));
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Zusatz_Lernkontrolle_JN' darf nur 'J' oder 'N' annehmen."));
            return false;
        }
        tdata.setLern(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Interaktivitaet_JN");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Interaktivitaet_JN' fehlt im Node 'Teilnehmer'."));
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Interaktivitaet_JN' darf nur 'J' oder 'N' annehmen."));
            return false;
        }
        tdata.setInter(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Referent");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Referent' fehlt im Node 'Teilnehmer'."));
            return false;
        }
        try
        {
            int punkte = Integer.parseInt(tmp);
            // Punkte_Referent must be an integer from 0 to 99. A value of "100" or "x" is rejected
            // with the same message.
            if (punkte < 0 || punkte > 99)
            {
                messages.add(createXmlFileErrorMessage("Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."));
                return false;
            }
            tdata.setPunkte(punkte);
        }
        catch (NumberFormatException e)
        {
            messages.add(createXmlFileErrorMessage("Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."));
            return false;
        }
        vidata.addTeilnehmer(tdata);
        return true;
    }


    /**
     * Reads one Teilnehmer element by position and adds it to the table. A null element marks the
     * end of the list and returns true. Every failure clears efns, shows an error dialog, resets
     * the form and returns false.
     */
    private boolean parseTeilnehmer(Element teilnehmer, HashSet efns)
    {
        if (teilnehmer == null)
        {
            return true;
        }
        int index;
        TeilnehmerData tdata = new TeilnehmerData();
        NodeList nodes = teilnehmer.getChildNodes();
        String tmp;
        index = skipText(nodes, 0);
        tmp = getNodeValue(nodes.item(index++), "EFN");
        if (tmp == null)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'EFN' fehlt im Node 'Teilnehmer'."));
            clearUiComponents();
            return false;
        }
        if (tmp.length() <= 30)
        {
            if (MyTableModel.isEFNLuhnValid(tmp) == false)
            {
                efns.clear();
                FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("'" + tmp + "' ist keine gültige EFN."));
                clearUiComponents();
                return false;
            }
            tdata.setEfn(tmp);
        }
        // efns gathers the EFNs already read from this file. A second occurrence of the same EFN
        // rejects the file.
        if (tmp.length() > 0)
        {
            if (efns.contains(tmp) == true)
            {
                efns.clear();
                FrwMessageHandler.showErrorMessage(_self, "Mehrfaches Vorkommen der EFN '" + tmp + "'.");
                clearUiComponents();
                return false;
            }
            efns.add(tmp);
        }
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Basis_JN");
        if (tmp == null)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Basis_JN' fehlt im Node 'Teilnehmer'."));
            clearUiComponents();
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Basis_JN' darf nur 'J' oder 'N' annehmen."));
            clearUiComponents();
            return false;
        }
        tdata.setBasis(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Zusatz_Lernkontrolle_JN");
        if (tmp == null)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Zusatz_Lernkontrolle_JN' fehlt im Node 'Teilnehmer'."));
            clearUiComponents();
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Zusatz_Lernkontrolle_JN' darf nur 'J' oder 'N' annehmen."));
            clearUiComponents();
            return false;
        }
        tdata.setLern(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Interaktivitaet_JN");
        if (tmp == null)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Interaktivitaet_JN' fehlt im Node 'Teilnehmer'."));
            clearUiComponents();
            return false;
        }
        if (tmp.equals("J") == false && tmp.equals("N") == false)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Interaktivitaet_JN' darf nur 'J' oder 'N' annehmen."));
            clearUiComponents();
            return false;
        }
        tdata.setInter(tmp.equals("J"));
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Punkte_Referent");
        if (tmp == null)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Referent' fehlt im Node 'Teilnehmer'."));
            clearUiComponents();
            return false;
        }
        try
        {
            int punkte = Integer.parseInt(tmp);
            if (punkte < 0 || punkte > 99)
            {
                efns.clear();
                FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."));
                clearUiComponents();
                return false;
            }
            tdata.setPunkte(punkte);
        }
        catch (NumberFormatException e)
        {
            efns.clear();
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Punkte_Referent' muss eine Zahl zwischen 0 und 99 sein."));
            clearUiComponents();
            return false;
        }
        // Added without the copy-from-previous-row behaviour of addRow, so the file's values stay
        // as read.
        getModel().addRowWithoutCopy(tdata);
        return true;
    }

    /**
     * Returns null for a null or empty list, otherwise the elements as a String array in list
     * order. importFiles always adds at least one message before calling, so it never gets null
     * here.
     */
    private String[] convertArrayList(ArrayList li)
    {
        if (li == null) return null;
        if (li.isEmpty()) return null;
        int size = li.size();
        Iterator iter = li.iterator();
        String[] result = new String[size];
        int count = 0;
        while (iter.hasNext())
        {
            result[count] = (String) iter.next();
            count++;
        }
        return result;
    }

    /**
     * Only ever checks the box, on the first row with Lernerfolg. It never unchecks it.
     */
    private void checkForMedienveranstaltung()
    {
        for (Iterator iter = getModel().getTeilnehmer().iterator(); iter.hasNext();)
        {
            TeilnehmerData data = (TeilnehmerData) iter.next();
            if (data.isLern() == true)
            {
                medienCB.setSelected(true);
                break;
            }
        }
    }

    /**
     * Starts from the current form as a snapshot and merges each selected file into it one by one.
     * After each successful merge it rebuilds the form and the table from the merged data and
     * reports per file.
     */
    private void importFiles(File[] files) throws SAXException, IOException
    {
        String artTmp = "K";
        if (rbLoeschen.isSelected() == true)
        {
            artTmp = "L";
        }
        if (rbNachmeldung.isSelected() == true)
        {
            artTmp = "N";
        }
        int tmpAnzahl = 0;
        // An empty count field counts as 0.
        if (anzahlTf.getText() != null && anzahlTf.getText().length() != 0)
        {
            tmpAnzahl = Integer.parseInt(anzahlTf.getText());
        }
        VeranstaltungsData result = new VeranstaltungsData(vnrTf.getText(), artTmp, tmpAnzahl, emailTf.getText(), getModel().getTeilnehmer());
        for (int i = 0; i < files.length; i++)
        {
            Document dom = builder.parse(files[i]);
            Element doc = dom.getDocumentElement();
            ArrayList messages = new ArrayList();
            VeranstaltungsData tmp = parseXMLForImport(doc, result, messages);
            if (tmp != null)
            {
                // A file whose report type differs from the one being built is imported only if
                // the user answers Yes. Otherwise it is skipped and the next file is processed.
                if (result.getMeldungsart().charAt(0) != tmp.getMeldungsart().charAt(0))
                {
                    String alt = "";
                    switch (tmp.getMeldungsart().charAt(0))
                    {
                        case 'K':
                        {
                            alt = "Gesamtmeldung";
                            break;
                        }
                        case 'L':
                        {
                            alt = "Löschmeldung";
                            break;
                        }
                        case 'N':
                        {
                            alt = "Nachmeldung";
                            break;
                        }
                    }
                    if (FrwMessageHandler.showQuestionMessage(_self, "Die Datei" + files[i].getName() + " hat eine andere Meldungsart: " + alt + "!\n" + "Möchten sie die Datei trotzdem importieren?",
                        new String[]{"Ja", "Nein"}, JOptionPane.NO_OPTION) != JOptionPane.YES_OPTION) continue;
                }
                // The form is cleared and refilled from the merged result, so the table shows the
                // merged rows, not the rows from before plus the new ones.
                clearUiComponents();
                result = result.merge(tmp);
                vnrTf.setText(result.getVnr());
                switch (result.getMeldungsart().charAt(0))
                {
                    case 'K':
                    {
                        this.meldungsart = result.getMeldungsart();
                        rbKorrektur.setSelected(true);
                        break;
                    }
                    case 'L':
                    {
                        this.meldungsart = result.getMeldungsart();
                        rbLoeschen.setSelected(true);
                        break;
                    }
                    case 'N':
                    {
                        this.meldungsart = result.getMeldungsart();
                        rbNachmeldung.setSelected(true);
                        break;
                    }
                }
                anzahlTf.setText("" + result.getAnzahl());
                emailTf.setText(result.getEmail());
                for (Iterator iter = result.getTeilnehmer().iterator(); iter.hasNext();)
                {
                    getModel().addRowWithoutCopy((TeilnehmerData) iter.next());
                }
                setDirty(true);
                // Any notices, such as skipped duplicates, are shown below a success header and a
                // blank line. Without notices a single success line is shown.
                if (messages.isEmpty() == false)
                {
                    messages.add(0, "Import von Datei '" + files[i].getName() + "' war erfolgreich:");
                    messages.add(1, " ");
                    String[] messageArray = convertArrayList(messages);
                    FrwMessageHandler.showMessage(_self, messageArray);
                }
                else
                {
                    messages.add("Import von Datei '" + files[i].getName() + "' war erfolgreich.");
                    String[] messageArray = convertArrayList(messages);
                    FrwMessageHandler.showMessage(_self, messageArray);
                }
            }
            else
            {
                // A failed file shows its error messages below a failure header. The form keeps
                // the data merged so far.
                messages.add(0, "Import von Datei '" + files[i].getName() + "' ist fehlgeschlagen:");
                messages.add(1, " ");
                String[] messageArray = convertArrayList(messages);
                FrwMessageHandler.showErrorMessage(_self, messageArray);
            }
        }
        // Runs once after all files, so the checkbox reflects any merged Lernerfolg row.
        checkForMedienveranstaltung();
    }

    /**
     * Parses one import file into a new VeranstaltungsData, reading its children by position in
     * the order that createXML writes. On any error it adds a message and returns null. vdata is
     * the data gathered so far and is only read here.
     */
    VeranstaltungsData parseXMLForImport(Element doc, VeranstaltungsData vdata, ArrayList messages)
    {
        if (doc.getNodeName().equals("Veranstaltung") == false)
        {
            messages.add(createXmlFileErrorMessage("Falsches root Element."));
            return null;
        }
        int index;
        VeranstaltungsData vidata = new VeranstaltungsData();
        NodeList nodes = doc.getChildNodes();
        String tmp;
        index = skipText(nodes, 0);
        tmp = getNodeValue(nodes.item(index++), "VNR");
        if (tmp == null || tmp.length() == 0)
        {
            messages.add(createXmlFileErrorMessage("Element 'VNR' fehlt."));
            return null;
        }
        if (vnrVerifier.verify(tmp) == false)
        {
            messages.add(createXmlFileErrorMessage("'" + tmp + "' ist keine gültige VNR."));
            return null;
        }
        vidata.setVnr(tmp);
        // A VNR mismatch is rejected only when the existing VNR is non-null, valid and non-empty.
        // The first file into an empty form sets the VNR.
        if (vdata.getVnr() != null && vnrVerifier.verify(vdata.getVnr()) == true && vdata.getVnr().equals("") == false && vdata.getVnr().equals(vidata.getVnr()) == false)
        {
            messages.add("XML-File nicht gültig für Import:\n VNR '" + tmp + "' stimmt nicht mit existierender VNR überein.");
            return null;
        }
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Meldungsart");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Meldungsart' fehlt."));
            return null;
        }
        if (tmp.length() == 1)
        {
            switch (tmp.charAt(0))
            {
                case 'K':
                case 'L':
                case 'N':
                {
                    vidata.setMeldungsart(tmp);
                    break;
                }
                default:
                {
                    messages.add(createXmlFileErrorMessage("Element 'Meldungsart' darf die Werte 'K','L' oder 'N' annehmen."));
                    return null;
                }
            }
        }
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Teilnehmeranzahl");
        if (tmp == null)
        {
            messages.add(createXmlFileErrorMessage("Element 'Teilnehmeranzahl' fehlt."));
            return null;
        }
        if (anzahlVerifier.verify(tmp) == false)
        {
            messages.add(createXmlFileErrorMessage("Element 'Teilnehmeranzahl' muss positiv oder 0 sein."));
            return null;
        }
        // An empty Teilnehmeranzahl is stored as 0.
        if (tmp.length() == 0) tmp = "0";
        vidata.setAnzahl(Integer.parseInt(tmp));
        index = skipText(nodes, index);
        // EMAIL is optional. The index moves past it only when the element is present, so the next
        // position is read as a participant.
        tmp = getNodeValue(nodes.item(index), "EMAIL");
        if (tmp != null)
        {
            index++;
            if (emailVerifier.verify(tmp) == false)
            {
                messages.add(createXmlFileErrorMessage("Element 'EMAIL' muß eine gültige E-Mail-Adresse enthalten."));
                return null;
            }
            vidata.setEmail(tmp);
        }
        int count = 0;
        // Every remaining child element is read as a Teilnehmer. skipText may move past the end,
        // where item returns null and nothing is parsed.
        for (; index < nodes.getLength(); index++)
        {
            index = skipText(nodes, index);
            Element kind = (Element) nodes.item(index);
            count++;
            if (kind != null)
            {
                if (parseTeilnehmerForImport(kind, vdata, vidata, messages) == false) return null;
            }
        }
        // The count is checked only when the data gathered so far has a count of 0. A file
        // claiming 5 participants with 4 new EFNs is then rejected, while duplicates skipped
        // earlier do not count toward the 4.
        if (vdata.getAnzahl() == 0)
        {
            if (vidata.getAnzahl() != vidata.getEfns().size())
            {
                messages.add(createXmlFileErrorMessage("Die Anzahl der Teilnehmer stimmt nicht überein."));
                return null;
            }
        }
        return vidata;
    }

    /**
     * Loads a whole file into the form, replacing its contents. Fields are filled as they are
     * read. On errors a dialog is shown and the form is cleared again, in most cases with one
     * empty row.
     */
    void parseXML(Element doc)
    {
        clearUiComponents();
        if (doc.getNodeName().equals("Veranstaltung") == false)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Falsches root Element."));
            return;
        }
        int index;
        NodeList nodes = doc.getChildNodes();
        String tmp;
        index = skipText(nodes, 0);
        tmp = getNodeValue(nodes.item(index++), "VNR");
        if (tmp == null || tmp.length() == 0)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'VNR' fehlt."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        if (vnrVerifier.verify(tmp) == false)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("'" + tmp + "' ist keine gültige VNR."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        vnrTf.setText(tmp);
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Meldungsart");
        if (tmp == null)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Meldungsart' fehlt."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        // A one-letter K, L or N selects the matching radio button and stores the type. Any other
        // single letter is rejected.
        if (tmp.length() == 1)
        {
            switch (tmp.charAt(0))
            {
                case 'K':
                {
                    this.meldungsart = tmp;
                    rbKorrektur.setSelected(true);
                    break;
                }
                case 'L':
                {
                    this.meldungsart = tmp;
                    rbLoeschen.setSelected(true);
                    break;
                }
                case 'N':
                {
                    this.meldungsart = tmp;
                    rbNachmeldung.setSelected(true);
                    break;
                }
                default:
                {
                    FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Meldungsart' darf die Werte 'K','L' oder 'N' annehmen."));
                    clearUiComponents();
                    getModel().addRow();
                    return;
                }
            }
        }
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index++), "Teilnehmeranzahl");
        if (tmp == null)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Teilnehmeranzahl' fehlt."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        if (this.anzahlVerifier.verify(tmp) == false)
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'Teilnehmeranzahl' muss positiv oder 0 sein."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        // An empty count becomes 0, and that number is later compared with the EFNs actually read.
        if (tmp.length() == 0) tmp = "0";
        anzahlTf.setText(tmp);
        int anzahl = Integer.parseInt(tmp);
        index = skipText(nodes, index);
        tmp = getNodeValue(nodes.item(index), "EMAIL");
        if (tmp != null)
        {
            index++;
            if (emailVerifier.verify(tmp) == false)
            {
                FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Element 'EMAIL' muss eine gültige E-Mail-Adresse enthalten."));
                clearUiComponents();
                getModel().addRow();
                return;
            }
            emailTf.setText(tmp);
        }
        else
        {
            emailTf.setText("");
        }
        // Collects the EFNs read, so parseTeilnehmer can detect duplicates and the final count
        // check can compare sizes.
        HashSet efns = new HashSet();
        for (; index < nodes.getLength(); index++)
        {
            index = skipText(nodes, index);
            if (parseTeilnehmer((Element) nodes.item(index), efns) == false)
            {
                anzahl = 0;
                if (tmp == null)
                {
                    clearUiComponents();
                    return;
                }
            }

        }
        // With Teilnehmeranzahl 3 and three distinct non-empty EFNs the load succeeds. With 4 it
        // fails and the form is cleared.
        if (anzahl != efns.size())
        {
            FrwMessageHandler.showErrorMessage(_self, createXmlFileErrorMessage("Die Anzahl der Teilnehmer stimmt nicht überein."));
            clearUiComponents();
            getModel().addRow();
            return;
        }
        // One empty row is appended after the loaded rows for further input.
        getModel().addRow();
        showErrorInDescription("");
        return;
    }

    private String createXmlFileErrorMessage(String text)
    {
        String prefix = "XML-File nicht gültig:\n ";
        StringBuilder result = new StringBuilder();
        result.append(prefix);
        result.append(text);
        return result.toString();
    }

    /**
     * Returns the first index at or after the given one whose node is not a text node. Past the
     * end item returns null, which is not a Text, so the loop stops.
     */
    private int skipText(NodeList nodes, int index)
    {
        while (nodes.item(index) instanceof Text)
        {
            index++;
        }
        return index;
    }

    /**
     * Writes the file and clears the dirty flag when the write succeeds.
     */
    void saveToFile(File saveFile)
    {
        this.saveToFile(saveFile, true);

    }

    /**
     * The DOM is built before the null check, so createXML's changes to the row objects happen
     * even when there is no file.
     */
    void saveToFile(File saveFile, boolean resetDirty)
    {
        Document doc = createXML();
        if (saveFile == null) return;

        try
        {
            FileOutputStream out = new FileOutputStream(saveFile);
            try
            {
                transformer.transform(new DOMSource(doc), new StreamResult(out));
            } catch (TransformerException e)
            {
                showErrorInDescription(e.getLocalizedMessage());
                setDirty(true);
                // A transform failure keeps the form dirty, even when the caller asked for the
                // flag to be reset.
                resetDirty = false;
            }
            out.close();
            if (resetDirty == true)
            {
                setDirty(false);
            }
        } catch (IOException e)
        {
            showErrorInDescription(e.getLocalizedMessage());
            setDirty(true);
        }
    }

    private void setTextValue(Element e, String value)
    {
        e.appendChild(e.getOwnerDocument().createTextNode(value));
    }

    void showError(String msg)
    {
        FrwMessageHandler.showErrorMessage(this, msg);
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Builds the title from the directory, the file name and an asterisk. With currentDir "d" and
     * currentFileName "a.xml" on Windows, a dirty form shows "EIV-Punktemeldung Fortbildung -
     * d\a.xml *". The save action is enabled exactly while the form is dirty.
     */
    public void setDirty(boolean dirty)
    {
        this.setTitle(TITLE + (this.currentDir != null ? " - " + this.currentDir + File.separator + this.currentFileName : "") + (dirty == true ? " *" : ""));
        this.saveAction.setEnabled(dirty);
        this.dirty = dirty;
    }

    /**
     * Sends editingCanceled to the table, which drops the cell value being typed instead of
     * committing it.
     */
    private void cancelEditing()
    {
        teilnehmerTable.editingCanceled(new ChangeEvent(this));
    }

    /**
     * Builds the one-line message strip used by showErrorInDescription and showInfoInDescription,
     * 32 pixels high with a tip icon.
     */
    private JPanel createDescriptionPanel()
    {
        this._descriptionPanel = new FrwColorGradientPanel(true);
        this._descriptionPanel.setImageIcon(FileHandler
                .loadImageIcon("/images/toolbarButtonGraphics/general/TipOfTheDay24.gif"));
        this._descriptionPanel.setTextMessage("");
        this._descriptionPanel.setPreferredSize(new Dimension(200, 32));
        JPanel result = new JPanel();
        result.setLayout(new BorderLayout());
        result.add(this._descriptionPanel, BorderLayout.NORTH);
        return result;
    }

    /**
     * Cancels any cell edit, then checks the VNR field, the e-mail field and the table data in
     * that order, stopping at the first failure, so later checks do not run.
     */
    public boolean verifyAll()
    {
        boolean result = true;
        this.cancelEditing();
        result = result == true && Hauptframe.verify(vnrTf) == true;
        if (result != true)
        {
            return false;
        }
        result = result == true && Hauptframe.verify(emailTf);
        if (result != true)
        {
            return false;
        }
        result = result == true && this.teilnehmerTable.verifyData(Hauptframe.DESCRIPTION_FOR_PANEL);
        return result;
    }

    public boolean verifyVNR()
    {
        return Hauptframe.verify(vnrTf);
    }

    public boolean verifyEMAIL()
    {
        return Hauptframe.verify(emailTf);
    }

    /**
     * Runs the field's own InputVerifier directly, so the same rule applies as when focus leaves
     * the field.
     */
    static boolean verify(JTextField tf)
    {
        return tf.getInputVerifier().verify(tf);
    }

    /**
     * Reflects the save action's state, which setDirty and setAllEnabledAndFocus control.
     */
    public boolean isSaveAllowed()
    {
        return this.saveAction.isEnabled();
    }

    /**
     * Enables or disables the form inputs together. The checkbox is re-enabled only when the table
     * model reports no Lernerfolg selection. The optional focus component is enabled, along with
     * its MyTable parent, and then receives focus.
     */
    public void setAllEnabledAndFocus(boolean enabled, JComponent focus)
    {
        synchronized (this)
        {
            this.saveAction.setEnabled(enabled);
            this.rbKorrektur.setEnabled(enabled);
            this.rbLoeschen.setEnabled(enabled);
            this.rbNachmeldung.setEnabled(enabled);
            this.teilnehmerTable.setEnabled(enabled);
            this.vnrTf.setEnabled(enabled);
            this.emailTf.setEnabled(enabled);
            this.teilnehmerTable.setEnabled(enabled);
            if (enabled == true)
            {
                if (((MyTableModel) this.teilnehmerTable.getModel()).isSelected_Lernerfolg() == false)
                {
                    this.medienCB.setEnabled(true);
                }
            }
            else
            {
                this.medienCB.setEnabled(enabled);
            }
            if (focus != null)
            {
                focus.setEnabled(true);
                if (focus.getParent() instanceof MyTable)
                {
                    focus.getParent().setEnabled(true);
                }
                focus.requestFocus();
            }
        }
    }

    /**
     * Returns false only when there are unsaved changes and the user answers No. The default
     * answer is No.
     */
    private boolean askForClose()
    {
        boolean result = true;
        if (this.isDirty() == true)
        {
            if (FrwMessageHandler
                    .showQuestionMessage(
                        Hauptframe._self,
                        "Die Daten wurden noch nicht gespeichert.\nMöchten sie die Anwendung beenden ohne zu speichern?",
                        new String[]{"Ja", "Nein"}, JOptionPane.NO_OPTION) == JOptionPane.NO_OPTION)
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * An empty or null text resets the strip to DESCRIPTION_FOR_PANEL in black. Any other text is
     * shown in red.
     */
    public void showErrorInDescription(String text)
    {
        if (text == null || text.length() == 0)
        {
            text = DESCRIPTION_FOR_PANEL;
            this._descriptionPanel.setForeground(Color.black);
        }
        else
        {
            this._descriptionPanel.setForeground(Color.red);
        }
        this._descriptionPanel.setTextMessage(text);
    }

    /**
     * Same as showErrorInDescription, but real messages are shown in blue.
     */
    public void showInfoInDescription(String text)
    {
        if (text == null || text.length() == 0)
        {
            text = DESCRIPTION_FOR_PANEL;
            this._descriptionPanel.setForeground(Color.black);
        }
        else
        {
            this._descriptionPanel.setForeground(Color.blue);
        }
        this._descriptionPanel.setTextMessage(text);
    }

    public PersistentSettings getSettings()
    {
        return settings;
    }

    /**
     * Sets the count field to the number of valid rows reported by the model. The document
     * listener then marks the form dirty.
     */
    public void recountEFN()
    {
        this.anzahlTf.setText("" + this.getModel().getValidRows());
    }

    public MyTable getTable()
    {
        return this.teilnehmerTable;
    }


    /**
     * Parses the file with its own builder, with external entities disabled, and returns the text
     * of the first VNR element found anywhere in the document. normalize merges adjacent text
     * nodes, so the first child holds the whole value. A missing VNR element, or one without any
     * child, raises SAXException.
     */
    public String getVnrFromXML(File xmlFile) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(xmlFile);
        doc.getDocumentElement().normalize();
        NodeList nodeLst = doc.getElementsByTagName("VNR");
        if (nodeLst.getLength() == 0 || nodeLst.item(0).getFirstChild() == null)
        {
            throw new SAXException("Element 'VNR' fehlt.");
        }

        return nodeLst.item(0).getChildNodes().item(0).getNodeValue();
    }



}
