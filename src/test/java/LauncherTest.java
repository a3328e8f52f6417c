/*
 * Starts the real launcher in-process for each test with English saved and no other settings, then
 * drives it through the Swing component tree: buttons are found by text or accessible name and
 * clicked on the event thread, and each wait polls the tree until a condition holds. A dialog is
 * taken as the first showing JDialog, read, then dismissed, so the tests rely on one dialog
 * showing at a time. Settings live in a fixed user preferences node that is cleared before each
 * test, and every window is disposed after it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.prefs.Preferences;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the launcher as a user does: main starts it, buttons are pressed by their text or
 * accessible name, and dialogs are answered as they appear. Runs under xvfb-run.
 */
class LauncherTest {
    /**
     * The node the launcher itself stores language, servers and client folder in, as the
     * assertions on "servers" and "client" show; the tests clear its keys but keep the node.
     */
    private static final Preferences SETTINGS = Preferences.userRoot().node("<unnamed>").node("lineage-ii");
    private JFrame frame;

    @BeforeEach
    void englishWithNoSavedServers() throws Exception {
        // Removes every key, then saves EN so each test starts with English labels whatever the
        // system locale is; start() must follow so the launcher reads these values.
        for (String key : SETTINGS.keys()) SETTINGS.remove(key);
        DesktopGameLanguage.save(SETTINGS, LauncherLanguage.EN);
        frame = start();
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposes every window, dialogs included, on the event thread, so a dialog left open by a
        // failed test cannot be picked up by dialog() in the next one.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void checkPrintsTitleLine() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A UTF-8 capture so that the · and × in the title line compare correctly; the finally
        // block restores System.out even if main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            L2Launcher.main(new String[] {"--check"});
        } finally {
            System.setOut(out);
        }
        assertEquals("NORTHWIND · Lineage II Interlude · 1280 × 720 · 9 languages", printed.toString(StandardCharsets.UTF_8).strip());
    }

    @Test
    void opensOnHomeMovesBetweenPagesAndCloses() throws Exception {
        // Frame size and the missing title bar are checked against the figures printed by --check.
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
        assertTrue(frame.isUndecorated());
        assertTrue(text(frame).contains("DEMO DATA"));
        press(frame, "Patches");
        waitFor(() -> text(frame).contains("Verify client") ? true : null);
        // The launcher's own Close button stands in for a title bar; the wait ends once the frame
        // is no longer displayable.
        press(frame, "Close");
        waitFor(() -> frame.isDisplayable() ? null : true);
    }

    @Test
    void languageChoiceTranslatesAndIsKeptAfterRestart() throws Exception {
        // The language button's text is only the code, such as EN, so it is found by its
        // accessible name, which is the menu label.
        press(frame, "Language: English");
        AbstractButton polish = waitFor(() -> find(List.of(Window.getWindows()), "PL · Polski"));
        SwingUtilities.invokeLater(polish::doClick);
        waitFor(() -> text(frame).contains("Przegląd") ? true : null);
        assertTrue(text(frame).contains("Łatki"));
        // Disposing and starting again makes the launcher reread the saved language, so Polish
        // text right after start shows it was saved and not only applied.
        frame.dispose();
        frame = start();
        assertTrue(text(frame).contains("Przegląd"));
        assertEquals("PL", find(List.of(frame), "Language: Polski").getText());
        press(frame, "Language: Polski");
        // Ending on Ukrainian leaves UK saved; the next test's setup overwrites it with EN.
        AbstractButton ukrainian = waitFor(() -> find(List.of(Window.getWindows()), "UK · Українська"));
        SwingUtilities.invokeLater(ukrainian::doClick);
        waitFor(() -> find(List.of(frame), "Огляд"));
    }

    @Test
    void serversAreValidatedAddedKeptAndRemoved() throws Exception {
        press(frame, "Servers");
        String invalid = "Enter a valid host:port and a name up to 60 characters.";
        press(frame, "Add server");
        // Too long a name, a bad host and port, an empty address and a tab in the name all lead to
        // the same notice, after which the form shows again, so submit can be called without
        // pressing Add server.
        assertEquals(invalid, submit("x".repeat(61), "localhost:7777"));
        assertEquals(invalid, submit("Giran Test", "bad host:99999"));
        assertEquals(invalid, submit("Giran Test", ""));
        assertEquals(invalid, submit("Giran\tTest", "localhost:7777"));
        // Surrounding spaces are stripped, so this entry is accepted and the form closes, giving
        // null.
        assertEquals(null, submit("  Giran Test ", "localhost:7777"));
        waitFor(() -> text(frame).contains("localhost:7777 · Connection not tested") ? true : null);
        press(frame, "Add server");
        // A duplicate address is refused, and the form then stays open until it is cancelled.
        assertEquals("This address already exists.", submit("Again", "localhost:7777"));
        answer(dialog(), "Cancel");

        frame.dispose();
        frame = start();
        press(frame, "Servers");
        waitFor(() -> text(frame).contains("Giran Test") ? true : null);
        assertTrue(text(frame).contains("localhost:7777 · Connection not tested"));
        // The server row's button carries the text Selected; the first item of its context menu
        // removes the server and is clicked directly without opening the popup.
        JButton selected = (JButton) find(List.of(frame), "Selected");
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) selected.getComponentPopupMenu().getComponent(0)).doClick());
        assertFalse(text(frame).contains("Giran Test"));
        // Removal rewrites the saved list as well as the page.
        assertFalse(SETTINGS.get("servers", "").contains("localhost:7777"));
    }

    @Test
    void testConnectionReportsTimeOrFailure() throws Exception {
        int closed;
        // Binding port 0 and closing at once yields a free port with, in all likelihood, no
        // listener, used for the unreachable case.
        try (ServerSocket probe = new ServerSocket(0)) {
            closed = probe.getLocalPort();
        }
        // The socket stays open until the TCP time appears; it never accepts, and the system
        // completes the handshake from its backlog.
        try (ServerSocket listening = new ServerSocket(0)) {
            press(frame, "Servers");
            press(frame, "Add server");
            submit("Open", "localhost:" + listening.getLocalPort());
            press(frame, "Test connection");
            // (?s) lets .* cross the newlines that text() puts between components.
            waitFor(() -> text(frame).matches("(?s).*TCP · \\d+ ms.*") ? true : null);
        }
        press(frame, "Add server");
        submit("Closed", "localhost:" + closed);
        press(frame, "Test connection");
        waitFor(() -> text(frame).contains("Address unreachable") ? true : null);
    }

    @Test
    void settingsChecksAFileHashAgainstAPastedOne(@TempDir Path folder) throws Exception {
        Path file = Files.writeString(folder.resolve("patch.zip"), "abc");
        // The expected SHA-256 for the three bytes written above, passed in upper case so a match
        // shows that letter case is ignored.
        String hash = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals("Checksum matches.", compare(file, hash.toUpperCase()));
        assertEquals("Checksum differs.", compare(file, "0".repeat(64)));
        // A value that is not 64 hexadecimal characters gets its own notice rather than a
        // mismatch.
        assertEquals("SHA-256 must contain 64 hexadecimal characters.", compare(file, "abc123"));
    }

    @Test
    void clientFolderIsChosenAndKept(@TempDir Path folder) throws Exception {
        // toRealPath resolves any symbolic link in the temporary path, because the launcher shows
        // and saves the resolved path of system/L2.exe inside the chosen folder.
        String client = Files.createFile(Files.createDirectory(folder.resolve("system")).resolve("L2.exe"))
                .toRealPath().toString();
        press(frame, "Select client");
        choose(dialog(), folder);
        waitFor(() -> text(frame).contains(client) ? true : null);
        assertEquals(client, SETTINGS.get("client", ""));
    }

    @Test
    void sponsoredPlayStoreAndNewsShowTheirDialogs() throws Exception {
        press(frame, "Servers");
        press(frame, "Sponsored");
        assertTrue(answer(dialog(), "OK").contains("There are no sponsored offers"));
        // Under xvfb-run the system is not Windows, so PLAY shows a notice instead of starting the
        // client.
        press(frame, "▷  PLAY");
        assertTrue(answer(dialog(), "OK").contains("available on Windows"));
        press(frame, "Store");
        // Each press opens the next level: the store section, then the offer, whose details open
        // in a dialog.
        press(frame, "Premium and runes");
        press(frame, "Premium account (30 days) · 200 CoL");
        assertTrue(answer(dialog(), "Close").contains("Demo offer · 200 CoL"));
        press(frame, "News");
        press(frame, "Client updates");
        press(frame, "Read more →");
        assertTrue(answer(dialog(), "Close").contains("raid-boss timer updates"));
    }

    @Test
    void forumSignInShowsACodeAndCancelLeavesItSignedOut() throws Exception {
        press(frame, "IC5 profile");
        // The sign-in dialog shows a code of two four-digit groups joined by a dash.
        assertTrue(answer(dialog(), "Cancel").matches("(?s).*Check this code on the sign-in page:.*\\d{4}-\\d{4}.*"));
        // After Cancel, the button still carries its signed-out text.
        assertTrue(text(frame).contains("IC5 profile"));
    }

    /** Opens Settings, then Check SHA-256, chooses the file and pastes expected; returns the notice. */
    private String compare(Path file, String expected) throws Exception {
        press(frame, "Settings");
        answer(dialog(), "Check SHA-256");
        choose(dialog(), file);
        // Captured before it is answered so that its first editable field can be filled with the
        // expected hash.
        JDialog hash = dialog();
        SwingUtilities.invokeAndWait(() -> fields(hash).get(0).setText(expected));
        answer(hash, "OK");
        // The notice that follows the hash dialog carries the result that compare returns.
        return answer(dialog(), "OK");
    }

    /** Fills the add-server form and returns the notice it leads to, or null when it closes. */
    private String submit(String name, String address) throws Exception {
        JDialog form = dialog();
        SwingUtilities.invokeAndWait(() -> {
            fields(form).get(0).setText(name);
            fields(form).get(1).setText(address);
        });
        answer(form, "OK");
        // A fixed pause, since a valid entry shows no dialog at all and there is nothing to wait
        // for; any notice should be showing after 300 ms.
        Thread.sleep(300);
        JDialog notice = showingDialog();
        return notice == null ? null : answer(notice, "OK");
    }

    private static void choose(JDialog dialog, Path path) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Finds the chooser inside the dialog, sets the file and approves it, as pressing the
            // chooser's approve button would.
            JFileChooser chooser = components(dialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(path.toFile());
            chooser.approveSelection();
        });
        // Waits for the chooser's dialog to close before the test looks for the next dialog.
        waitFor(() -> dialog.isShowing() ? null : true);
    }

    private static JFrame start() throws Exception {
        L2Launcher.main(new String[0]);
        // main may return before the window shows, so this polls for the first showing JFrame;
        // after a dispose only the new frame is showing.
        return waitFor(() -> Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f instanceof JFrame)
                .map(f -> (JFrame) f).findFirst().orElse(null));
    }

    private static void press(Container root, String name) throws Exception {
        AbstractButton button = waitFor(() -> find(List.of(root), name));
        // invokeLater, so that a click that opens a modal dialog does not block the test thread;
        // callers then wait for the effect.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses a dialog's button and returns the dialog's message from before the press. */
    private static String answer(JDialog dialog, String button) throws Exception {
        // Read on the event thread before the press; buttons are left out, so OK or Cancel never
        // appear in the returned message.
        String shown = onEdt(() -> text(dialog, false));
        press(dialog, button);
        waitFor(() -> dialog.isShowing() ? null : true);
        return shown;
    }

    private static JDialog dialog() throws Exception {
        // Blocks until a dialog shows, failing after the ten-second limit in waitFor.
        return waitFor(LauncherTest::showingDialog);
    }

    private static JDialog showingDialog() {
        // Only a showing dialog counts, since hidden ones can still be listed by
        // Window.getWindows(); with several showing, the first listed is taken.
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .map(w -> (JDialog) w).findFirst().orElse(null);
    }

    /** The last match, which for a page label is the navigation button placed before the page. */
    private static AbstractButton find(List<? extends Component> roots, String name) {
        AbstractButton found = null;
        for (Component root : roots)
            for (AbstractButton button : components(root, AbstractButton.class))
                if (button.isShowing() && (name.equals(button.getText())
                        || name.equals(button.getAccessibleContext().getAccessibleName()))) found = button;
        return found;
    }

    private static List<JTextField> fields(Container root) {
        // Read-only text fields are skipped, so indexes 0 and 1 refer to the inputs the user types
        // into.
        return components(root, JTextField.class).stream().filter(JTextField::isEditable).toList();
    }

    private static String text(Component root) {
        return text(root, true);
    }

    private static String text(Component root, boolean buttons) {
        StringBuilder text = new StringBuilder();
        for (Component component : components(root, Component.class)) {
            // Labels and buttons with null text are skipped, while every text component adds a
            // line, even an empty one.
            if (component instanceof JLabel label && label.getText() != null) text.append(label.getText()).append('\n');
            if (buttons && component instanceof AbstractButton button && button.getText() != null) text.append(button.getText()).append('\n');
            if (component instanceof JTextComponent field) text.append(field.getText()).append('\n');
        }
        return text.toString().strip();
    }

    private static <T> List<T> components(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with the root first, so matches come in the order of the component tree.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof Container container)
            for (Component child : container.getComponents()) found.addAll(components(child, type));
        return found;
    }

    private static <T> T onEdt(Supplier<T> query) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // invokeAndWait blocks until the query has run on the event thread, and the
        // AtomicReference carries its result back to the test thread.
        SwingUtilities.invokeAndWait(() -> result.set(query.get()));
        return result.get();
    }

    /** Polls the query on the event thread until it gives a value, for up to ten seconds. */
    private static <T> T waitFor(Supplier<T> query) throws Exception {
        // Ten seconds measured with nanoTime and a 50 ms sleep between polls; a query that throws
        // on the event thread makes invokeAndWait throw and ends the wait at once.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(50)) {
            T value = onEdt(query);
            if (value != null) return value;
        }
        throw new AssertionError("Timed out waiting for the launcher");
    }
}
