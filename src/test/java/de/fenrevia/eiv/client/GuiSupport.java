/*
 * Drives the program's Swing window from JUnit tests and answers its modal dialogs without a
 * person. A daemon watcher thread queues a scan on the event thread every 50 ms. A modal dialog
 * runs a nested event loop, so these scans still run while a menu action is blocked inside
 * invokeAndWait, and each newly shown JDialog is answered from the queue filled by
 * answer(Object...). Answers are consumed strictly in order, so they must be queued before the
 * menu call that opens the dialogs. Test code reaches Swing only through onEdt, and reads private
 * Hauptframe fields by reflection.
 */
package de.fenrevia.eiv.client;

import de.fenrevia.framework.client.core.ui.components.FrwColorGradientPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the program's main window and answers its modal dialogs in the order
 * given to {@link #answer(Object...)}: a File or File[] for a file chooser
 * (null cancels), a button text for a question, a password for the password
 * dialog. Message texts and the texts of other dialogs are kept in {@link #seen}.
 */
public abstract class GuiSupport
{
   /**
    * Set by start from Hauptframe._self once construction has returned, and disposed in close, so
    * each test works on the window it started last.
    */
   protected Hauptframe frame;
   /**
    * Filter of the most recent file chooser, recorded before that chooser is answered so a test
    * can check it after the dialog has closed.
    */
   protected FileFilter chooserFilter;
   /**
    * Synchronized because scan appends on the event thread while the test thread reads and clears
    * it.
    */
   protected final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
   /**
    * Filled by the test thread and polled on the event thread; the queue does not accept null,
    * hence the NONE marker.
    */
   private final ConcurrentLinkedQueue<Object> answers = new ConcurrentLinkedQueue<Object>();
   /**
    * Keyed by identity so each dialog window is answered once; a window already in the map is
    * skipped even if it is shown again. Only scan touches it, always on the event thread.
    */
   private final Map<Window, Boolean> handled = new IdentityHashMap<Window, Boolean>();
   private static final Object NONE = new Object();
   /**
    * Volatile so the watcher thread sees close clear it; the loop then ends within one 50 ms
    * sleep.
    */
   private volatile boolean running = true;

   @Before
   public void startWatcher()
   {
      // The scan is posted with invokeLater rather than run here, because Swing components may
      // only be touched on the event thread.
      Thread watcher = new Thread(() -> {
         while (running)
         {
            SwingUtilities.invokeLater(this::scan);
            try
            {
               Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
               // An interrupt ends the watcher at once instead of waiting for running to turn
               // false.
               return;
            }
         }
      });
      // As a daemon it cannot keep the JVM alive after the tests, even if close is never reached.
      watcher.setDaemon(true);
      watcher.start();
   }

   @After
   public void close() throws Exception
   {
      // Scans that were queued earlier may still run once; stopping the loop only prevents new
      // ones.
      running = false;
      if (frame != null)
      {
         // Skipped when no test called start.
         onEdt(() -> frame.dispose());
      }
   }

   /** starts the program as its main method does, with the given base URL */
   protected void start(String url) throws Exception
   {
      // Runs the constructor on the event thread and waits; _self is read only after construction
      // has finished.
      onEdt(() -> new Punkteverwaltung(url));
      frame = Hauptframe._self;
   }

   /**
    * Each value answers one dialog, in order. For example, answer(file, null) approves the next
    * chooser with file and then cancels the next password dialog.
    */
   protected void answer(Object... values)
   {
      for (Object value : values)
      {
         // Null is stored as NONE because the queue rejects null, and a plain null would otherwise
         // make the cancel impossible to queue.
         answers.add(value == null ? NONE : value);
      }
   }

   private Object next()
   {
      Object value = answers.poll();
      // Returns null both for a queued null and for an empty queue, so a dialog without an answer
      // is cancelled, or gets a null value in the case of an option pane.
      return value == NONE ? null : value;
   }

   /**
    * Must be called from a thread other than the event thread, because invokeAndWait refuses to
    * run there; exceptions from r come back wrapped.
    */
   protected static void onEdt(Runnable r) throws Exception
   {
      SwingUtilities.invokeAndWait(r);
   }

   protected static <T> T onEdt(Callable<T> c) throws Exception
   {
      // The FutureTask carries the result back across threads; get rethrows an exception from c as
      // an ExecutionException.
      FutureTask<T> task = new FutureTask<T>(c);
      SwingUtilities.invokeAndWait(task);
      return task.get();
   }

   /** types an EFN into the first empty row of the participant list and ends the editing */
   protected boolean enterEfn(String efn) throws Exception
   {
      // The first empty row is the one just below the rows getValidRows counts. stopCellEditing
      // returns false when the editor rejects the text, and the editor then stays open, which is
      // why a test cancels the edit itself after a rejected EFN.
      return onEdt(() -> {
         MyTable table = frame.getTable();
         int row = ((MyTableModel) table.getModel()).getValidRows();
         table.editCellAt(row, 0);
         ((JTextField) table.getEditorComponent()).setText(efn);
         return table.getCellEditor().stopCellEditing();
      });
   }

   protected String description() throws Exception
   {
      // Returns the text currently shown in the status panel, where the program reports the
      // outcome of checks and actions.
      return ((FrwColorGradientPanel) field("_descriptionPanel")).getTextMessage();
   }

   /**
    * Searches only the direct items of each top-level menu and clicks the first item whose text
    * matches. If the action opens a modal dialog, this call blocks until the watcher has answered
    * it.
    */
   protected void menu(String text) throws Exception
   {
      onEdt(() -> {
         for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
         {
            JMenu menu = frame.getJMenuBar().getMenu(m);
            // getMenu and getItem return null for entries that are not a menu or item (such as
            // separators), hence the null checks.
            for (int i = 0; menu != null && i < menu.getItemCount(); i++)
            {
               JMenuItem item = menu.getItem(i);
               if (item != null && item.getText().equals(text))
               {
                  item.doClick(0);
                  return;
               }
            }
         }
         // Thrown on the event thread, so invokeAndWait passes it back wrapped and the calling
         // test fails.
         throw new AssertionError("kein Menüpunkt " + text);
      });
   }

   @SuppressWarnings("unchecked")
   protected <T> T field(String name) throws Exception
   {
      // getDeclaredField sees only fields declared in Hauptframe itself, not inherited ones. The
      // unchecked cast means a wrong T shows up as a ClassCastException at the caller.
      Field f = Hauptframe.class.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(frame);
   }

   protected String lastSeen()
   {
      // Null when no dialog text has been recorded yet.
      return seen.isEmpty() ? null : seen.get(seen.size() - 1);
   }

   private void scan()
   {
      for (Window w : Window.getWindows())
      {
         // put returns null only the first time a window is added, which both marks it and selects
         // it in a single step. isShowing skips hidden and disposed windows.
         if (w instanceof JDialog && w.isShowing() && handled.put(w, Boolean.TRUE) == null)
         {
            answer((JDialog) w);
         }
      }
   }

   /**
    * The order of the checks decides the kind: a dialog with both a chooser and an option pane is
    * treated as a chooser, and one with both an option pane and a password field as an option
    * pane.
    */
   private void answer(JDialog dialog)
   {
      JFileChooser chooser = find(dialog, JFileChooser.class);
      JOptionPane pane = find(dialog, JOptionPane.class);
      JPasswordField password = find(dialog, JPasswordField.class);
      if (chooser != null)
      {
         chooserFilter = chooser.getFileFilter();
         Object file = next();
         // A File[] is for multi-selection choosers. Anything else, including null or a String
         // queued by mistake, cancels the chooser.
         if (file instanceof File[])
         {
            chooser.setSelectedFiles((File[]) file);
            chooser.approveSelection();
         }
         else if (file instanceof File)
         {
            chooser.setSelectedFile((File) file);
            chooser.approveSelection();
         }
         else
         {
            chooser.cancelSelection();
         }
      }
      else if (pane != null)
      {
         Object message = pane.getMessage();
         // A message given as an array is recorded as its lines joined with newlines, so a test
         // can compare the whole text at once.
         seen.add(message instanceof Object[] ? String.join("\n", Arrays.asList((String[]) message)) : String.valueOf(message));
         // A pane without custom options (such as a plain message) is closed with OK and consumes
         // no answer. A pane with options takes the next queued value, for example "Nein". Setting
         // the value closes a dialog created by the option pane.
         pane.setValue(pane.getOptions() == null ? Integer.valueOf(JOptionPane.OK_OPTION) : next());
      }
      else if (password != null)
      {
         Object value = next();
         if (value != null)
         {
            password.setText((String) value);
         }
         // The buttons are found by their labels; a null answer leaves the field empty and
         // cancels.
         click(dialog, value != null ? "OK" : "Abbrechen");
      }
      else
      {
         // Any other dialog, such as info or help, has its label and editor texts recorded and is
         // simply hidden.
         seen.add(texts(dialog, new StringBuilder()).toString());
         dialog.setVisible(false);
      }
   }

   /**
    * Recurses depth-first and clicks every matching button, not only the first one.
    */
   private static void click(Container c, String text)
   {
      for (Component child : c.getComponents())
      {
         if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
         {
            ((AbstractButton) child).doClick(0);
         }
         else if (child instanceof Container)
         {
            click((Container) child, text);
         }
      }
   }

   /**
    * Each JLabel text and JEditorPane document text is appended with a trailing newline, in
    * depth-first component order. The recursion is not in an else branch, so the children of
    * labels and editors are visited as well.
    */
   protected static StringBuilder texts(Container c, StringBuilder out)
   {
      for (Component child : c.getComponents())
      {
         if (child instanceof JLabel)
         {
            out.append(((JLabel) child).getText()).append('\n');
         }
         else if (child instanceof JEditorPane)
         {
            JEditorPane pane = (JEditorPane) child;
            try
            {
               out.append(pane.getDocument().getText(0, pane.getDocument().getLength())).append('\n');
            }
            catch (Exception e)
            {
               // A BadLocationException is not expected for the range 0 to length; it is turned
               // into a test failure.
               throw new AssertionError(e);
            }
         }
         if (child instanceof Container)
         {
            texts((Container) child, out);
         }
      }
      return out;
   }

   @SuppressWarnings("unchecked")
   protected static <T> T find(Container c, Class<T> type)
   {
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child))
         {
            return (T) child;
         }
         if (child instanceof Container)
         {
            T found = find((Container) child, type);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }
}
