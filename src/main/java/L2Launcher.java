/*
 * A frameless 1280×720 Swing launcher for a Lineage II client. It paints one background image per
 * page and lays absolutely positioned labels, painted buttons and invisible hotspots over it. Any
 * state change calls render(), which throws away the content pane and builds a new Screen from the
 * current fields: page, language, selected realm, filters, offsets, account and running workers.
 * Slow work (TCP probing, hashing, ranking fetch, ZIP download, forum sign-in, opening the browser
 * or folders) runs in SwingWorkers whose done() clears the in-flight field, returns early once the
 * frame is disposed, and usually re-renders. The server list, selected address, client path and
 * language are kept in Preferences.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public final class L2Launcher {
    /**
     * Design coordinate space. Every rectangle given to place() uses these units and doLayout
     * scales them to the real panel size. main also refuses any page art that is not exactly this
     * size.
     */
    private static final int WIDTH = 1280, HEIGHT = 720;
    private static final Color PANEL = new Color(24,34,48), MUTED = new Color(177,192,211);
    private static final Color GOLD = new Color(236,203,137), ACTIVE = new Color(67,55,38);
    private static final URI STORE = URI.create("https://northwind.example/store/");
    private static final URI FORUM = URI.create("https://northwind.example/forum/51-launcher-studio/");
    private static final URI SITE = URI.create("https://northwind.example/");
    /**
     * Translation rows are keyed by the English text given to t(). Changing an English literal
     * therefore stops its row from being found, and t() falls back to the uk/en pair.
     */
    private static final Map<String,String[]> LOCALES = LauncherLanguage
            .load("/locales/l2.tsv", LauncherLanguage.values().length);

    /**
     * Each page has a uk/en navigation label (passed through t()) and an art name that main
     * resolves to the resource "/l2-<art>.jpg". The ordinal sets the navigation button's row: y =
     * 208 + 40·ordinal, so RANK (ordinal 5) sits at y 408.
     */
    private enum Page {
        HOME("Огляд", "Overview", "home"), SERVERS("Сервери", "Servers", "servers"),
        PATCHES("Патчі", "Patches", "patches"), STORE("Магазин", "Store", "store"),
        NEWS("Новини", "News", "news"), RANK("Топ гравців", "Rankings", "rank");
        final String uk, en, art;
        Page(String uk, String en, String art) { this.uk = uk; this.en = en; this.art = art; }
    }

    /**
     * The demo flag marks built-in sample realms. saveWorlds never persists them, they get no
     * remove menu, and connectionLabel and probe treat them as sample data. saved() writes the
     * tab-separated form that the constructor splits back into exactly three fields.
     */
    private record Realm(String name, String address, String category, boolean demo) {
        String saved() { return name + '\t' + address + '\t' + category; }
    }
    /**
     * illustration is a crop rectangle in the NEWS art's design coordinates, drawn as the card
     * thumbnail by newsCard. A null value means no thumbnail, which is always the case for stories
     * taken from the project.
     */
    private record NewsStory(String title, String detail, String category, URI article,
            Rectangle illustration) {}
    /**
     * Order matters: servers() shows its art-aligned sample hotspots only when worlds equals this
     * list and the first entry is selected.
     */
    private static final List<Realm> DEMO = List.of(
            new Realm("NORTHWIND · Interlude x50 (Multicraft)", "l2.northwind.example:2106", "INTERLUDE", true),
            new Realm("NORTHWIND · Aden Classic x7", "x7.northwind.example:2106", "LOW", true),
            new Realm("NORTHWIND · Giran Arena x1200", "pvp.northwind.example:2106", "PVP", true));
    /**
     * Columns are Ukrainian label, English label and the category code compared with
     * Realm.category(). Row 0's code is empty and means no filtering. addWorld's combo box uses
     * the same indices, so "No category" stores the empty code.
     */
    private static final String[][] WORLD_FILTERS = {{"Усі світи", "All worlds", ""},
            {"Interlude x50", "Interlude x50", "INTERLUDE"}, {"Low-Rate x1–x7", "Low-rate x1–x7", "LOW"},
            {"PvP / Craft", "PvP / Craft", "PVP"}};
    /**
     * The selected index is used directly as the index into rankRows in liveRankings, so this
     * order must line up with the lists the ranking fetch returns.
     */
    private static final String[][] RANK_FILTERS = {{"Топ PvP / PK", "PvP / PK"}, {"Герої Олімпіади", "Olympiad heroes"},
            {"Топ клани", "Top clans"}, {"Замки (Aden / Giran)", "Castles (Aden / Giran)"}};
    /**
     * Labels only. shop() maps index 1 to offers 0 and 1, index 2 to offer 2, and leaves indices 3
     * and 4 empty.
     */
    private static final String[][] SHOP_FILTERS = {{"Усі товари", "All products"},
            {"Преміум та руни", "Premium and runes"}, {"Костюми та скіни", "Costumes and skins"},
            {"Аксесуари", "Accessories"}, {"Сервіси", "Services"}};
    /**
     * The third column is compared with NewsStory.category(). The empty code in row 0 means all
     * stories.
     */
    private static final String[][] NEWS_FILTERS = {{"Усі новини", "All news", ""},
            {"Відкриття та акції", "Openings and offers", "OPENING"}, {"Облоги й епіки", "Sieges and epics", "EVENT"},
            {"Оновлення клієнта", "Client updates", "UPDATE"}};
    /**
     * Each row is Ukrainian name, English name and price text. offer(int) and the shop hotspots
     * refer to rows by index 0–2.
     */
    private static final String[][] OFFERS = {{"Стартовий набір «Герой Адену»", "Hero of Aden starter pack", "450 CoL"},
            {"Преміум-акаунт (30 днів)", "Premium account (30 days)", "200 CoL"},
            {"Костюм «Лицар Сутінків»", "Twilight Knight costume", "280 CoL"}};

    /**
     * When project.configured() is true, the UI switches from demo content to project data: title,
     * servers, packs, ranking URI and store entries. The store and forum calls take the built-in
     * URI as an argument.
     */
    private final DesktopProject project = new DesktopProject(L2Launcher.class);
    /**
     * Keys written here are "servers", "selected" and "client", plus whatever DesktopGameLanguage
     * reads and saves for the language.
     */
    private final Preferences settings = project.preferences(L2Launcher.class, "lineage-ii");
    /**
     * Gets t so its text follows the current language. It is attached to the "Sponsored" button
     * each time servers() rebuilds.
     */
    private final LauncherPromotions promotions = new LauncherPromotions("lineage2", this::t);
    private final JFrame frame = new JFrame(project.configured() ? project.title() : "NORTHWIND · Lineage II");
    /**
     * Filled by main with one validated image per Page before the launcher is constructed.
     */
    private final Map<Page,BufferedImage> art;
    private final List<Realm> worlds = new ArrayList<>();
    /**
     * Maps a realm address to the label of its last probe result. It is held in memory only, so
     * every address shows "not tested" again after a restart.
     */
    private final Map<String,String> connections = new LinkedHashMap<>();
    private LauncherLanguage language = DesktopGameLanguage.read(settings, "");
    /**
     * realmOffset moves one row at a time. patchOffset, newsOffset and rankOffset jump by whole
     * pages (3, 3 and 6). Changing a filter resets the matching offset so a shorter list does not
     * open on an empty page.
     */
    private Page page = Page.HOME; private Realm selected; private int realmFilter, realmOffset, shopFilter, rankFilter, newsFilter, newsOffset;
    /**
     * signingIn stays non-null while a browser sign-in is pending, and profile() refuses to start
     * a second one.
     */
    private Path executable; private ForumIdentity account; private SwingWorker<ForumIdentity,Void> signingIn;
    /**
     * probing allows only one connection test at a time. process keeps the last started client so
     * play() can refuse a second launch while it is alive.
     */
    private Process process; private boolean probing; private final List<DesktopProject.Pack> patches = project.packs();
    private final URI rankingSource = project.ranking();
    /**
     * rankRows stays null until the first successful fetch. A later failed fetch keeps the old
     * rows and only sets rankFailed.
     */
    private List<List<L2Rankings.Row>> rankRows; private SwingWorker<List<List<L2Rankings.Row>>,Void> loadingRank;
    /**
     * While patchDownload is non-null, every download button is disabled and downloadPatches
     * returns at once.
     */
    private SwingWorker<Void,Void> patchDownload; private boolean rankFailed; private int patchOffset, rankOffset;

    /**
     * The order matters. Project servers are handed to updateServers first so the read below sees
     * them. Then the stored list is parsed, demo realms are added only when unconfigured, and
     * finally the saved selection is restored.
     */
    private L2Launcher(Map<Page,BufferedImage> art) {
        this.art = art;
        // Each project server is turned into its saved tab form, as a non-demo Realm, before being
        // passed on.
        if (project.configured()) DesktopProject.updateServers(settings,
                project.servers().stream().map(s -> new Realm(s.name(), s.address(), s.category(), false).saved()).toList(), 1);
        // Each stored line is name, address and category. The split limit of -1 keeps a trailing
        // empty category: "A\th:2106\t" gives three parts with category "". Any line without
        // exactly three parts is skipped, including the single empty string produced by the ""
        // default.
        for (String line : settings.get("servers", "").split("\n")) {
            String[] p = line.split("\t", -1); if (p.length == 3) worlds.add(new Realm(p[0], p[1], p[2], false));
        }
        // A sample is appended only when no stored realm has its address, so a user server with
        // the same address takes its place.
        if (!project.configured()) for (Realm realm : DEMO) if (worlds.stream()
                .noneMatch(world -> world.address().equals(realm.address()))) worlds.add(realm);
        // If the stored address is missing or no longer listed, the first world is selected, or
        // null when the list is empty.
        String selectedAddress = settings.get("selected", "");
        selected = worlds.stream().filter(w -> w.address().equals(selectedAddress)).findFirst()
                .orElse(worlds.isEmpty() ? null : worlds.get(0));
        // A stored client path that no longer resolves is silently dropped, and the bottom bar
        // then offers "Select client" again.
        try { String p = settings.get("client", ""); if (!p.isBlank()) executable = L2Client.executable(Path.of(p)); }
        catch (IOException | IllegalArgumentException ignored) {}
    }

    /**
     * Loads and checks all six page images before any UI exists. A missing resource, an unreadable
     * image or a wrong size throws IOException and the launcher never opens.
     */
    public static void main(String[] args) throws IOException {
        EnumMap<Page,BufferedImage> art = new EnumMap<>(Page.class);
        for (Page value : Page.values()) try (InputStream source = L2Launcher.class
                .getResourceAsStream("/l2-" + value.art + ".jpg")) {
            // getResourceAsStream returns null for a missing resource, and ImageIO.read returns
            // null when no reader accepts the data. Both end in the exception below.
            BufferedImage image = source == null ? null : ImageIO.read(source);
            if (image == null || image.getWidth() != WIDTH || image.getHeight() != HEIGHT)
                throw new IOException("Missing Lineage II art: " + value.art);
            art.put(value, image);
        }
        // "--check" prints a summary and exits after the art has been validated, without creating
        // any window.
        if (args.length == 1 && args[0].equals("--check")) {
            System.out.println("NORTHWIND · Lineage II Interlude · 1280 × 720 · "
                    + LauncherLanguage.values().length + " languages");
            return;
        }
        // Construction and display run on the Swing event thread because the constructor already
        // creates the JFrame.
        SwingUtilities.invokeLater(() -> new L2Launcher(art).show());
    }

    /**
     * For languages other than UK and EN, the English text is looked up in the TSV rows and that
     * row's translation is used. Any other case, including an English text with no row, goes to
     * DesktopGameLanguage.text with the uk/en pair.
     */
    private String t(String uk, String en) {
        String[] row = LOCALES.get(en);
        return row != null && language != LauncherLanguage.UK && language != LauncherLanguage.EN
                ? language.translation(row) : DesktopGameLanguage.text(language, uk, en);
    }

    /**
     * The frame is undecorated, so Screen supplies its own drag strip and minimize, maximize and
     * close controls. DISPOSE_ON_CLOSE fires windowClosed, which cancels running workers. Each
     * worker's done() then sees isDisplayable() as false and shows nothing.
     */
    private void show() {
        language.applyToSwing(); frame.setUndecorated(true); frame.setSize(WIDTH, HEIGHT); frame.setMinimumSize(new Dimension(960, 540)); frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter(){@Override public void windowClosed(WindowEvent e){
            if(signingIn!=null)signingIn.cancel(true);
            if(loadingRank!=null)loadingRank.cancel(true);
            if(patchDownload!=null)patchDownload.cancel(true);
        }});
        // Maximize or restore changes which controls apply (dragging is off while maximized), so
        // the screen is rebuilt.
        frame.addWindowStateListener(event -> render());
        render(); frame.setVisible(true);
    }

    /**
     * Rebuilds everything: a new Screen captures the current state in fresh lambdas. Any handler
     * that changes state must call render() (directly or through go/select) or the screen will
     * keep showing old values. Keyboard focus does not survive a render.
     */
    private void render() { frame.setContentPane(new Screen()); frame.revalidate(); frame.repaint(); }
    /**
     * The first visit to RANK starts a fetch when a ranking source exists and nothing has loaded
     * yet. Later visits reuse rankRows.
     */
    private void go(Page next) {
        page = next;
        if (next == Page.RANK && rankingSource != null && rankRows == null) refreshRank();
        render();
    }

    /**
     * Uses a null layout. place() records design bounds, and doLayout scales them. Each newly
     * placed component moves to z-order 0, so later calls draw over earlier ones, for example
     * titles over the box behind them.
     */
    private final class Screen extends JPanel {
        Screen() {
            // drag[0] is the pointer's screen position at press and drag[1] the frame location at
            // press. Example: press at (500,40) with the frame at (100,100), then drag to
            // (520,60); the frame moves to (120,120).
            super(null); setBackground(new Color(14, 22, 32)); Point[] drag = new Point[2];
            MouseAdapter dragHandler = new MouseAdapter(){@Override public void mousePressed(MouseEvent e){drag[0]=e.getLocationOnScreen(); drag[1]=frame.getLocation();}
                @Override public void mouseDragged(MouseEvent e){if(drag[0]!=null&&(frame.getExtendedState()&Frame.MAXIMIZED_BOTH)==0){Point p=e.getLocationOnScreen();frame.setLocation(drag[1].x+p.x-drag[0].x,drag[1].y+p.y-drag[0].y);}}};
            // A transparent strip across the top edge, between the left margin and the window
            // buttons, is the only area that moves the window.
            JPanel dragStrip=new JPanel(); dragStrip.setOpaque(false); dragStrip.addMouseListener(dragHandler); dragStrip.addMouseMotionListener(dragHandler); place(dragStrip,66,34,1056,23);
            hit(t("Згорнути","Minimize"),()->frame.setState(Frame.ICONIFIED),1125,34,29,23);
            // Toggles between maximized and normal using the MAXIMIZED_BOTH bits of the current
            // extended state.
            hit(t("Розгорнути","Maximize"),()->frame.setExtendedState((frame.getExtendedState()&Frame.MAXIMIZED_BOTH)==0?Frame.MAXIMIZED_BOTH:Frame.NORMAL),1155,34,30,23);
            hit(t("Закрити","Close"),frame::dispose,1186,34,28,23);
            // In Ukrainian the navigation entries are transparent hotspots over the background
            // art. Other languages get painted buttons, with the current page filled ACTIVE.
            for(Page value:Page.values()){int y=208+40*value.ordinal();String label=t(value.uk,value.en);
                if(language==LauncherLanguage.UK)hit(label,()->go(value),72,y,125,36);
                else button(label,()->go(value),value==page?ACTIVE:PANEL,72,y,125,36);}

            // Created with no action. The listener added below opens the language menu, whose
            // choice goes to switchLanguage.
            JButton languageButton=button(DesktopGameLanguage.code(language),null,PANEL,77,597,80,30);
            languageButton.setIcon(new LanguageFlag(language));
            languageButton.getAccessibleContext().setAccessibleName(language.menuLabel());
            languageButton.addActionListener(e->language.showMenu(languageButton,L2Launcher.this::switchLanguage,true));
            hit(t("Налаштування","Settings"),L2Launcher.this::configuration,161,595,34,34);
            // Shows the signed-in name once account is set, otherwise a sign-in prompt. Both open
            // profile().
            button(account==null?t("Профіль IC5","IC5 profile"):account.name(),L2Launcher.this::profile,PANEL,80,641,115,36);
            // Page content is added after the shared navigation, so it sits above it in z-order.
            // The character panel and bottom bar added next sit above the page content.
            switch(page){case HOME->home();case SERVERS->servers();case PATCHES->patches();case STORE->shop();
                case NEWS->news();case RANK->rankings();}
            title(t("МІЙ ПЕРСОНАЖ · ДЕМО","MY CHARACTER · DEMO"),917,103,236,29,15,true,GOLD,PANEL);
            if(project.configured())title(project.title(),72,149,126,38,13,true,GOLD,PANEL);
            hit(t("Змінити скін","Change skin"),()->itemAccess(true),883,571,96,25);
            hit(t("Інвентар IC5","IC5 inventory"),()->itemAccess(false),980,571,91,25);
            hit(t("Магазин донату","Store"),()->open(project.store(STORE)),1073,571,119,25);
            // The client button shows a fixed "L2.exe" once a client is known; the full path
            // appears in the status label added below.
            button(executable==null?t("Вибрати клієнт","Select client"):"L2.exe",L2Launcher.this::chooseClient,PANEL,230,624,162,27);
            button(selected==null?t("Обрати сервер","Select server"):selected.name(),()->go(Page.SERVERS),PANEL,402,624,161,27);
            String play=t("▷  ГРАТИ","▷  PLAY");
            // Ukrainian mode puts a caption and a hotspot over the play button in the art.
            // Otherwise a painted button is used. Its base font size is overwritten with 19
            // because place() already recorded the default 12, and doLayout scales from that
            // property.
            if(language==LauncherLanguage.UK){title("L2.exe · Interlude",623,657,178,16,11,true,new Color(74,46,15),new Color(211,157,74));hit(play,L2Launcher.this::play,584,626,254,56);}
            else{JButton playButton=button(play,L2Launcher.this::play,new Color(179,127,52),588,628,246,49);
                playButton.setFont(new Font(Font.SANS_SERIF,Font.BOLD,19));playButton.putClientProperty("baseFontSize",19f);}
            button(t("Папка гри","Game folder"),L2Launcher.this::folder,PANEL,974,625,87,26);
            button(t("Швидкий апдейт","Quick update"),()->go(Page.PATCHES),PANEL,1070,625,122,26);
            title(executable==null?t("Вкажіть папку клієнта Interlude","Select the Interlude client folder"):executable.toString(),225,653,342,32,11,false,MUTED,PANEL);
            title(t("Пакети патчів потребують джерел","Patch sources are not configured"),855,654,341,31,11,false,MUTED,PANEL);
        }
        private void home(){
            // Configured projects show their own title and subtitle. Otherwise labels mark the
            // page as demo data.
            if(project.configured()){title(project.title(),250,111,563,73,28,true,GOLD,PANEL);title(project.subtitle(),250,187,563,50,15,true,MUTED,PANEL);
                title(t("Lineage II · Interlude","Lineage II · Interlude"),250,238,563,52,17,true,GOLD,PANEL);}
            else{title(t("ДЕМОНСТРАЦІЙНІ ДАНІ","DEMO DATA"),381,122,309,29,13,true,GOLD,ACTIVE);
                title(t("Розклад відкриття ще не задано","Opening schedule is not configured"),382,246,325,36,15,true,GOLD,PANEL);}
            title(selected==null?t("Сервер ще не вибрано","No server selected"):selected.address(),237,396,280,30,16,false,GOLD,PANEL);
            // Shows the probe result for the selected realm, or the demo or "not tested" text from
            // connectionLabel.
            title(connectionLabel(selected),237,425,280,24,12,false,MUTED,PANEL);
            button(t("Копіювати IP","Copy address"),L2Launcher.this::copyAddress,PANEL,241,449,96,24);
            button(t("Сервери","Servers"),()->go(Page.SERVERS),PANEL,344,449,94,24);
            hit(t("Новини","News"),()->go(Page.NEWS),537,500,297,86);
        }
        private void servers(){
            hit(t("Додати сервер","Add server"),L2Launcher.this::addWorld,606,95,119,32); hit(t("Копіювати IP","Copy address"),L2Launcher.this::copyAddress,727,95,109,32);
            int[] x={229,328,436,557},w={94,101,113,86};
            // The "All" label counts every world, demo ones included, not only the visible rows.
            // Each filter click resets realmOffset to 0.
            for(int i=0;i<WORLD_FILTERS.length;i++){int index=i;String[]v=WORLD_FILTERS[i];button(t(v[0],v[1])+(i==0?" ("+worlds.size()+")":""),()->{realmFilter=index;realmOffset=0;render();},i==realmFilter?ACTIVE:PANEL,x[i],185,w[i],31);}
            promotions.attach(button(t("Реклама","Sponsored"),()->{},PANEL,652,185,182,31));
            // Filter 0 short-circuits and shows every realm. Other filters keep realms whose
            // category equals that row's code.
            List<Realm> rows=worlds.stream().filter(r->realmFilter==0||r.category().equals(WORLD_FILTERS[realmFilter][2])).toList();
            // Only when all five conditions hold does the art's own sample list stay visible, with
            // hotspots over its three cards. worlds.equals(DEMO) compares the records by value and
            // in order.
            boolean sampleList=language==LauncherLanguage.UK&&!project.configured()&&worlds.equals(DEMO)&&selected==DEMO.get(0)&&realmFilter==0;
            if(sampleList)for(int i=0;i<DEMO.size();i++){Realm realm=DEMO.get(i);hit(t("Обрати","Select")+" · "+realm.name(),()->select(realm),230,245+i*104,604,97);}
            else{box(PANEL,225,230,613,331); if(rows.isEmpty())title(t("У цій категорії немає серверів","No servers in this category"),235,257,580,54,16,true,GOLD,PANEL);
            // Shows at most three cards starting at realmOffset. With 5 rows and offset 2, rows
            // 2–4 appear and the "›" button is hidden because 2+3 is not less than 5.
            for(int i=0;i<3&&realmOffset+i<rows.size();i++){Realm r=rows.get(realmOffset+i);int y=245+i*104;Color fill=r.equals(selected)?ACTIVE:new Color(31,44,60);box(fill,230,y,604,92);title(r.name(),250,y+12,450,29,17,false,GOLD,fill);title(r.address()+"  ·  "+connectionLabel(r),250,y+46,453,25,12,false,MUTED,fill);
                JButton choose=button(r.equals(selected)?t("Обрано","Selected"):t("Обрати","Select"),()->select(r),fill,720,y+29,98,33);
                // Only user realms get a right-click "remove" menu, so demo samples can't be
                // removed from this list.
                if(!r.demo()){JPopupMenu menu=new JPopupMenu();JMenuItem remove=new JMenuItem(t("Прибрати зі списку","Remove from list"));remove.addActionListener(e->removeWorld(r));menu.add(remove);choose.setComponentPopupMenu(menu);}}}
            title(selected==null?t("Сервер ще не вибрано","No server selected"):selected.address()+" · "+connectionLabel(selected),228,570,355,29,12,false,GOLD,PANEL);
            // Server paging moves one row per click, unlike the three-item pages of patches and
            // news.
            if(realmOffset>0)button("‹",()->{realmOffset--;render();},PANEL,592,575,34,24); if(realmOffset+3<rows.size())button("›",()->{realmOffset++;render();},PANEL,631,575,34,24);
            button(t("Перевірити з’єднання","Test connection"),L2Launcher.this::probe,PANEL,680,574,153,26);
        }
        /**
         * With no packs, the same button opens patchSources instead of downloading. Both download
         * buttons are disabled while patchDownload runs.
         */
        private void patches(){button(t("Повна перевірка","Verify client"),L2Launcher.this::verifyClient,ACTIVE,671,124,130,26);button(patches.isEmpty()?t("Джерела патчів","Patch sources"):t("Завантажити всі","Download all"),()->{if(patches.isEmpty())patchSources();else downloadPatches(patches);},ACTIVE,665,155,136,28).setEnabled(patchDownload==null);
            title(executable==null?t("Клієнт не вибрано","No client selected"):"L2.exe",229,240,197,44,14,true,MUTED,PANEL);title(t("Статус захисту невідомий","Protection unverified"),434,240,196,44,13,true,MUTED,PANEL);title(t("Мова лаунчера","Launcher language")+" · "+DesktopGameLanguage.code(language),638,240,196,44,13,true,MUTED,PANEL);
            // Unconfigured launchers without packs draw no box, so the art's sample patch area
            // stays visible.
            if(project.configured()||!patches.isEmpty()){box(PANEL,228,299,606,252);
                if(patches.isEmpty())title(t("Проєкт ще не додав ZIP-патчів.","No ZIP patches configured."),242,316,576,44,15,false,MUTED,PANEL);}

            // Three slots per page starting at patchOffset. Empty slots get a "Patch source"
            // button only in unconfigured mode.
            for(int slot=0;slot<3;slot++){int y=301+slot*83; if(slot+patchOffset<patches.size()){DesktopProject.Pack pack=patches.get(slot+patchOffset);
                // Size in MiB is bytes / 1,048,576, formatted for the UI locale: 15,728,640 bytes
                // gives "15.0 MiB", or "15,0" in locales that use a comma.
                title(pack.name(),242,y+8,439,32,16,false,GOLD,PANEL);title(pack.edition()+" · "+String.format(language.locale(),"%.1f MiB",pack.size()/1_048_576.0)+" · SHA-256",242,y+42,439,25,12,false,MUTED,PANEL);
                button(t("Завантажити ZIP","Download ZIP"),()->downloadPatches(List.of(pack)),ACTIVE,685,y+22,137,34).setEnabled(patchDownload==null);
            }else if(!project.configured())button(t("Джерело патча","Patch source"),L2Launcher.this::patchSources,PANEL,697,y+18,120,34);}
            button(t("Папка клієнта","Client folder"),L2Launcher.this::folder,PANEL,230,570,250,27);
            if(patchOffset>0)button("‹",()->{patchOffset-=3;render();},PANEL,504,570,35,27);
            if(patchOffset+3<patches.size())button("›",()->{patchOffset+=3;render();},PANEL,548,570,35,27);
            button(t("Перевірити SHA-256","Check SHA-256"),L2Launcher.this::verifyArchive,PANEL,680,570,154,27);
        }
        /**
         * A configured project replaces the whole catalogue with its own entries component and
         * skips the demo layout.
         */
        private void shop(){if(project.configured()){place(project.entries(true,language,project.store(STORE),L2Launcher.this::open),228,78,608,520);return;}
            title(t("ДЕМО-КАТАЛОГ","DEMO CATALOG"),556,81,128,30,13,true,GOLD,PANEL);hit(t("Поповнити","Top up"),()->open(STORE),684,82,74,28);hit(t("Промокод","Promo code"),()->open(STORE),764,82,73,28);
            int[] sx={229,325,453,592,685};int[] sw={88,120,130,85,74}; for(int i=0;i<SHOP_FILTERS.length;i++){int index=i;button(t(SHOP_FILTERS[i][0],SHOP_FILTERS[i][1]),()->{shopFilter=index;render();},i==shopFilter?ACTIVE:PANEL,sx[i],178,sw[i],30);}
            // Filter 0 keeps the art's offer cards and adds hotspots over them. Other filters list
            // the matching OFFERS rows as buttons.
            if(shopFilter==0){hit(t("Переглянути набір","View bundle"),()->offer(0),722,353,98,39);hit(t("Переглянути преміум","View premium"),()->offer(1),437,523,76,32);hit(t("Переглянути костюм","View costume"),()->offer(2),744,523,76,32);}
            else{box(PANEL,228,221,608,344);var shown=shopFilter==1?List.of(0,1):shopFilter==2?List.of(2):List.<Integer>of();
                if(shown.isEmpty())title(t("У категорії ще немає товарів","No products in this category"),245,249,548,40,16,true,MUTED,PANEL);
                for(int i=0;i<shown.size();i++){int id=shown.get(i);String[]v=OFFERS[id];button(t(v[0],v[1])+" · "+v[2],()->offer(id),ACTIVE,246,247+i*67,570,48);}}
            button(t("Відкрити веб-вітрину ↗","Open web store ↗"),()->open(STORE),PANEL,684,579,152,27);
        }
        /**
         * Sample mode (unconfigured, filter 0, Ukrainian) relies on the art's news layout. Other
         * languages draw their own heading.
         */
        private void news(){boolean sample=!project.configured()&&newsFilter==0&&language==LauncherLanguage.UK;if(language!=LauncherLanguage.UK){title(t("Новини та події · Lineage II","News and events · Lineage II"),228,80,494,29,21,false,GOLD,PANEL);
                title(t("Відкриття, облоги, турніри та патчноути","Openings, sieges, tournaments and patch notes"),229,111,493,23,13,false,MUTED,PANEL);}
            if(language==LauncherLanguage.UK)hit(t("Форум IC5","IC5 forum"),()->open(project.forum(FORUM)),736,88,100,31);else button(t("Форум IC5","IC5 forum"),()->open(project.forum(FORUM)),ACTIVE,738,90,96,25);
            // Sample mode's hotspots index news 0–2 directly. That holds because sample requires
            // an unconfigured project, and newsStories then returns the three demo stories.
            List<NewsStory> news=newsStories();int[] nx={229,313,435,541},nw={78,115,99,121};
            for(int i=0;i<NEWS_FILTERS.length;i++){int index=i;String label=t(NEWS_FILTERS[i][0],NEWS_FILTERS[i][1]);Runnable action=()->{newsFilter=index;newsOffset=0;render();};
                if(sample)hit(label,action,nx[i],151,nw[i],29);
                else button(label,action,newsFilter==i?ACTIVE:PANEL,nx[i],151,nw[i],29);}
            if(sample){title(t("ГОЛОВНА ПОДІЯ · ДЕМО","FEATURED · DEMO"),510,207,203,22,11,true,GOLD,ACTIVE);
                hit(t("Читати повністю","Read full article"),()->newsDetails(news.get(0)),699,336,120,37);
                hit(t("Детальніше про турнір","Tournament details"),()->newsDetails(news.get(1)),425,524,89,32);
                hit(t("Детальніше про патч","Patch details"),()->newsDetails(news.get(2)),733,524,88,32);}
            else{box(PANEL,227,190,609,378);var rows=news.stream().filter(item->newsFilter==0||item.category().equals(NEWS_FILTERS[newsFilter][2])).toList();int end=Math.min(rows.size(),newsOffset+3);
                if(rows.isEmpty())title(t("У цій категорії ще немає новин","No news in this category"),244,256,580,50,16,true,MUTED,PANEL);
                // Cards are 122 units apart starting at y 197. The arrows move by a full page of
                // three.
                for(int i=newsOffset;i<end;i++)newsCard(rows.get(i),197+(i-newsOffset)*122); if(newsOffset>0)button("‹",()->{newsOffset-=3;render();},PANEL,595,581,31,27);
                if(end<rows.size())button("›",()->{newsOffset+=3;render();},PANEL,632,581,31,27);}
            title(project.configured()?t("Новини з налаштувань проєкту","News from project settings"):t("Демонстраційні новини","Demo news"),229,581,348,27,12,false,MUTED,PANEL);
            hit(t("Усі теми форуму ↗","Open forum ↗"),()->open(project.forum(FORUM)),721,579,115,31);
        }
        /**
         * The thumbnail copies the story's rectangle from the NEWS art and scales it to 169×98.
         * With a thumbnail, the title and text start at x 418 instead of 245.
         */
        private void newsCard(NewsStory item,int y){Color fill=new Color(30,43,59);box(fill,232,y,600,112);int x=245;if(item.illustration()!=null){Rectangle crop=item.illustration();place(new JComponent(){protected void paintComponent(Graphics graphics){graphics.drawImage(art.get(Page.NEWS),0,0,getWidth(),getHeight(),crop.x,crop.y,crop.x+crop.width,crop.y+crop.height,this);}},240,y+7,169,98);x=418;}title(item.title(),x,y+5,815-x,29,15,false,GOLD,fill);JTextArea detail=new JTextArea(item.detail());detail.setEditable(false);detail.setFocusable(false);detail.setLineWrap(true);detail.setWrapStyleWord(true);detail.setOpaque(false);detail.setForeground(MUTED);detail.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,12));place(detail,x+7,y+37,803-x,39);
            button(t("Детальніше →","Read more →"),()->newsDetails(item),ACTIVE,697,y+77,121,29);}
        /**
         * With a ranking source, the shared heading and category buttons are followed by
         * liveRankings and the method returns early.
         */
        private void rankings(){title(project.configured()?t("РЕЙТИНГ СЕРВЕРА","SERVER RANKINGS"):t("ДЕМОНСТРАЦІЙНА ТАБЛИЦЯ","DEMO RANKINGS"),381,172,316,24,12,true,GOLD,ACTIVE);
            int[] rx={293,396,529,624},rw={101,130,93,152};for(int i=0;i<RANK_FILTERS.length;i++){int index=i;button(t(RANK_FILTERS[i][0],RANK_FILTERS[i][1]),()->{rankFilter=index;rankOffset=0;render();},i==rankFilter?ACTIVE:PANEL,rx[i],216,rw[i],29);}
            if(rankingSource!=null){liveRankings();return;}
            button(t("Мій рейтинг","My ranking"),()->notice(t("Рейтинг персонажа потребує даних ігрового сервера.","Personal rankings require game-server data.")),ACTIVE,712,118,100,30);
            // Unconfigured, filter 0 draws nothing, so the art's demo table shows through. Filter
            // 2 shows fixed clan totals. Every other case shows a "not configured" message.
            if(rankFilter!=0||project.configured()){box(PANEL,230,264,606,303);if(rankFilter==2&&!project.configured()){title(t("Підсумок за гравцями з демотаблиці","Totals for players shown in the demo"),249,274,550,31,14,false,GOLD,PANEL);
                    String[]names={"UA_Legion  ·  766 PvP","NightWatch  ·  389 PvP","Avalon  ·  318 PvP","Cossacks  ·  295 PvP"};for(int i=0;i<names.length;i++)title((i+1)+".  "+names[i],245,320+i*48,570,43,16,false,MUTED,new Color(31,44,60));}else title(t("Дані цієї категорії ще не підключено","This ranking feed is not configured"),249,311,550,45,16,true,MUTED,PANEL);}
            title(t("Джерело рейтингу ще не підключено","Ranking feed not configured"),237,560,368,27,12,false,MUTED,PANEL);button(t("Форум проєкту ↗","Project forum ↗"),()->open(project.forum(FORUM)),PANEL,643,561,180,25);
        }
        /**
         * Rows come from the fetched list for the current filter. Empty rows show, in priority
         * order: loading, then failure, then "no entries".
         */
        private void liveRankings(){box(PANEL,230,264,606,303);
            button(t("Оновити","Refresh"),L2Launcher.this::refreshRank,ACTIVE,688,118,123,30).setEnabled(loadingRank==null);
            List<L2Rankings.Row> rows=rankRows==null?List.of():rankRows.get(rankFilter);
            if(rows.isEmpty())title(loadingRank!=null?t("Завантажуємо рейтинг…","Loading rankings…"):rankFailed?t("Не вдалося оновити рейтинг.","Could not refresh rankings."):t("У цій категорії поки немає записів.","No entries in this category yet."),249,309,550,48,16,true,MUTED,PANEL);
            // Six rows per page, numbered by absolute position: offset 6 shows entries 7 to 12.
            for(int i=rankOffset;i<Math.min(rankOffset+6,rows.size());i++){L2Rankings.Row row=rows.get(i);String detail=row.detail().isEmpty()?"":" · "+row.detail();title((i+1)+".  "+row.name()+detail,245,274+(i-rankOffset)*44,570,40,15,false,Color.WHITE,new Color(31,44,60));}
            if(rankOffset>0)button("‹",()->{rankOffset-=6;render();},PANEL,246,563,36,24);
            if(rankOffset+6<rows.size())button("›",()->{rankOffset+=6;render();},PANEL,291,563,36,24);
            // After a failed refresh, rows already loaded stay visible with this note instead of
            // being cleared.
            if(rankFailed&&!rows.isEmpty())title(t("Оновлення недоступне","Refresh unavailable"),340,563,254,25,12,false,MUTED,PANEL);
            button(t("Форум проєкту ↗","Project forum ↗"),()->open(project.forum(FORUM)),PANEL,643,561,180,25);
        }
        private void box(Color color,int x,int y,int w,int h){JPanel p=new JPanel();p.setBackground(color);place(p,x,y,w,h);}
        /**
         * "html.disable" stops Swing from rendering text that starts with <html> as markup, which
         * matters for server names and project text. The tooltip repeats the full text, since a
         * narrow label may cut it off.
         */
        private void title(String text,int x,int y,int w,int h,int size,boolean center,Color fg,Color bg){JLabel l=new JLabel();l.putClientProperty("html.disable", true);l.setText(text);l.setToolTipText(text);l.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,size));l.setForeground(fg);l.setHorizontalAlignment(center?SwingConstants.CENTER:SwingConstants.LEADING);l.setBorder(BorderFactory.createEmptyBorder(0,6,0,6));l.setOpaque(true);l.setBackground(bg);place(l,x,y,w,h);}
        /**
         * Content-area filling is turned off and the rounded fill is painted first, brighter on
         * rollover and outlined in gold when focused. super.paintComponent then draws the text on
         * top.
         */
        private JButton button(String text,Runnable action,Color fill,int x,int y,int w,int h){JButton b=new JButton(){@Override protected void paintComponent(Graphics graphics){Graphics2D g=(Graphics2D)graphics.create();g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);g.setColor(getModel().isRollover()?fill.brighter():fill);g.fillRoundRect(0,0,getWidth(),getHeight(),10,10);g.setColor(isFocusOwner()?GOLD:new Color(100,111,127));g.drawRoundRect(0,0,getWidth()-1,getHeight()-1,10,10);g.dispose();super.paintComponent(graphics);}};b.setContentAreaFilled(false);b.setBorderPainted(false);b.putClientProperty("html.disable", true);b.setText(text);b.setToolTipText(text);b.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,12));b.setForeground(GOLD);b.setBackground(fill);b.setMargin(new Insets(0,3,0,3));b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));if(action!=null)b.addActionListener(e->action.run());place(b,x,y,w,h);return b;}
        /**
         * An invisible clickable region over the art. It draws only a gold outline on rollover,
         * press or focus. The text is set as accessible name and tooltip, since nothing visible
         * labels it.
         */
        private void hit(String text,Runnable action,int x,int y,int w,int h){JButton region=new JButton(){@Override protected void paintComponent(Graphics graphics){if(getModel().isRollover()||getModel().isPressed()||isFocusOwner()){graphics.setColor(new Color(GOLD.getRed(),GOLD.getGreen(),GOLD.getBlue(),160));graphics.drawRoundRect(1,1,getWidth()-3,getHeight()-3,8,8);}}};region.setContentAreaFilled(false);region.setBorderPainted(false);region.setToolTipText(text);region.getAccessibleContext().setAccessibleName(text);region.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));region.addActionListener(event->action.run());place(region,x,y,w,h);}
        /**
         * Stores design bounds for doLayout. Labels and buttons also store their starting font
         * size as the scaling base. Moving each new component to z-order 0 keeps the most recently
         * placed one on top.
         */
        private void place(JComponent component,int x,int y,int w,int h){component.putClientProperty("position",new Rectangle(x,y,w,h));if(component instanceof JLabel||component instanceof JButton)component.putClientProperty("baseFontSize",component.getFont().getSize2D());add(component);setComponentZOrder(component,0);}
        // Scales the 1280×720 design bounds and font sizes to the current panel size. Inside this
        // JPanel a bare WIDTH or HEIGHT would name ImageObserver's flags, hence L2Launcher.WIDTH.
        @Override public void doLayout(){for(Component component:getComponents()){Rectangle rectangle=(Rectangle)((JComponent)component).getClientProperty("position");component.setBounds(rectangle.x*getWidth()/L2Launcher.WIDTH,rectangle.y*getHeight()/L2Launcher.HEIGHT,rectangle.width*getWidth()/L2Launcher.WIDTH,rectangle.height*getHeight()/L2Launcher.HEIGHT);Object base=((JComponent)component).getClientProperty("baseFontSize");if(base instanceof Float size){float scaled=Math.max(9f,size*getWidth()/L2Launcher.WIDTH);if(component.getFont().getSize2D()!=scaled)component.setFont(component.getFont().deriveFont(scaled));}}}
        /**
         * Stretches the current page's art over the whole panel; child components are painted
         * above it.
         */
        @Override protected void paintComponent(Graphics g) { super.paintComponent(g); g.drawImage(art.get(page), 0, 0, getWidth(), getHeight(), this); }
    }

    /**
     * Lets runFileAction accept lambdas that throw IOException, which Runnable would not allow.
     */
    @FunctionalInterface private interface FileAction { void run() throws IOException; }

    /**
     * The language is saved and applied to Swing before rendering, so the rebuilt components use
     * the new locale.
     */
    private void switchLanguage(LauncherLanguage value){language=value;DesktopGameLanguage.save(settings,value);value.applyToSwing();render();}

    private void configuration(){String[]choices={t("Вибрати клієнт","Select client"),t("Додати сервер","Add server"),t("Перевірити SHA-256","Check SHA-256")};
        // Index −1 (dialog closed) falls to the empty default branch.
        switch(JOptionPane.showOptionDialog(frame,t("Налаштування Lineage II","Lineage II settings"),t("Налаштування","Settings"),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE,null,choices,choices[0])){case 0->chooseClient();case 1->addWorld();case 2->verifyArchive();default->{}}}
    /**
     * Persists the address rather than the record, so the selection survives restarts as long as a
     * realm with that address is still listed.
     */
    private void select(Realm realm){selected=realm;settings.put("selected",realm.address());render();}
    private void addWorld(){
        // The limit of 20 counts only user servers; demo samples do not count.
        if(worlds.stream().filter(realm->!realm.demo()).count()>=20){notice(t("Можна додати до 20 власних серверів.","You can add up to 20 custom servers."));return;}
        JTextField name=new JTextField(26); JTextField address=new JTextField(26); JComboBox<String> cat=new JComboBox<>(new String[]{t("Без категорії","No category"),"Interlude x50","Low-rate x1–x7","PvP / Craft"});
        JPanel form=new JPanel(new GridLayout(0,1,0,4)); form.add(new JLabel(t("Назва сервера","Server name"))); form.add(name);form.add(new JLabel(t("Адреса host:port","Address host:port")));form.add(address);form.add(cat);
        // After a validation notice, continue shows the same form again with its entered values.
        // Cancel or closing the dialog ends the loop without changes.
        while(JOptionPane.showConfirmDialog(frame,form,t("Додати сервер","Add server"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE)==JOptionPane.OK_OPTION){
            Realm realm;
            // An address with no colon gets the default login port: "play.example" becomes
            // "play.example:2106".
            try{String rawAddress=address.getText().strip();if(!rawAddress.contains(":"))rawAddress=rawAddress+":2106";
                // Invalid input from ZoneServer arrives as IllegalArgumentException, caught below,
                // and the form is shown again.
                ZoneServer parsed=new ZoneServer(name.getText(),rawAddress);
                // Only user servers count as duplicates. A demo realm with the same address is
                // replaced below.
                if(worlds.stream().anyMatch(existing->!existing.demo()&&existing.address().equals(parsed.address()))){notice(t("Цю адресу вже додано.","This address already exists."));continue;}
                realm=new Realm(parsed.name(),parsed.address(),WORLD_FILTERS[cat.getSelectedIndex()][2],false);
            }catch(IllegalArgumentException ignored){notice(t("Вкажіть коректну адресу host:port і назву до 60 символів.","Enter a valid host:port and a name up to 60 characters."));continue;}
            // The new server goes to the front, and the filter and offset reset so it is visible
            // on the first page. select() then saves and re-renders.
            worlds.removeIf(old->old.demo()&&old.address().equals(realm.address())); worlds.add(0,realm); saveWorlds();
            realmOffset=0;realmFilter=0;select(realm);return;
        }}
    /**
     * If the removed realm was selected, the first remaining realm takes its place, or the stored
     * selection is cleared when none remain.
     */
    private void removeWorld(Realm realm){worlds.remove(realm);if(realm.equals(selected)){selected=worlds.isEmpty()?null:worlds.get(0);settings.put("selected",selected==null?"":selected.address());}realmOffset=0;saveWorlds();render();}
    private void saveWorlds(){settings.put("servers",worlds.stream().filter(realm->!realm.demo()).map(Realm::saved).collect(Collectors.joining("\n")));}
    /**
     * Demo realms never show probe results. Other realms show their last stored result or "not
     * tested".
     */
    private String connectionLabel(Realm realm){if(realm==null)return t("Немає сервера","No server");if(realm.demo())return t("Демонстраційні дані","Demo data");return connections.getOrDefault(realm.address(),t("З’єднання не перевірено","Connection not tested"));}
    private void probe(){Realm world=selected;if(world==null||world.demo()){notice(t("Для перевірки додайте реальну адресу свого логін-сервера.","Add your real login-server address to test it."));return;}if(probing)return;probing=true;connections.put(world.address(),t("Перевіряємо…","Checking…"));render();new SwingWorker<Long,Void>(){protected Long doInBackground()throws IOException{URI parsed=URI.create("tcp://"+world.address());InetSocketAddress target=new InetSocketAddress(parsed.getHost(),parsed.getPort());try(Socket socket=new Socket()){long time=System.nanoTime();socket.connect(target,2500);return TimeUnit.NANOSECONDS.toMillis(System.nanoTime()-time);}}@Override protected void done(){probing=false;if(!frame.isDisplayable())return;try{connections.put(world.address(),"TCP · "+get()+" ms");}catch(Exception ignored){connections.put(world.address(),t("Адреса недоступна","Address unreachable"));}render();}}.execute();}
    /**
     * The system clipboard throws IllegalStateException when it is busy or unavailable.
     */
    private void copyAddress(){if(selected==null){notice(t("Спочатку оберіть сервер.","Choose a server first."));return;}try{Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(selected.address()),null);}catch(IllegalStateException e){notice(t("Буфер обміну недоступний.","Clipboard unavailable."));}}
    /**
     * Accepts either a folder or a file. L2Client.executable resolves the choice, and an
     * IOException means no L2.exe was found. The chooser opens in the current client's folder.
     */
    private void chooseClient(){JFileChooser chooser=new JFileChooser();chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);chooser.setDialogTitle(t("Виберіть папку Interlude або L2.exe","Select the Interlude folder or L2.exe"));if(executable!=null)chooser.setCurrentDirectory(executable.getParent().toFile());if(chooser.showOpenDialog(frame)!=JFileChooser.APPROVE_OPTION)return;try{executable=L2Client.executable(chooser.getSelectedFile().toPath());settings.put("client",executable.toString());render();}catch(IOException e){notice(t("У вибраному місці не знайдено L2.exe або system/L2.exe.","No L2.exe or system/L2.exe was found in the selected location."));}}
    private void folder(){if(executable==null)chooseClient();else runFileAction(()->SystemOpen.folder(executable.getParent()));}
    /**
     * Checks in this order: Windows only, then a client file that still exists (otherwise the
     * chooser opens), then no live process, then start.
     */
    private void play(){if(!L2Client.windows()){notice(t("Запуск L2.exe із лаунчера доступний у Windows.","Launching L2.exe from the launcher is available on Windows."));return;}if(executable==null||!Files.isRegularFile(executable)){chooseClient();return;}if(process!=null&&process.isAlive()){notice(t("Клієнт уже запущено.","The client is already running."));return;}try{process=L2Client.start(executable);}catch(IOException e){notice(t("Не вдалося запустити L2.exe.","Could not start L2.exe."));}}
    private void verifyClient(){if(executable==null||!Files.isRegularFile(executable))chooseClient();else showHash(executable);}
    private void verifyArchive(){JFileChooser chooser=new JFileChooser();chooser.setDialogTitle(t("Виберіть файл для перевірки SHA-256","Choose a file for SHA-256 verification"));if(chooser.showOpenDialog(frame)==JFileChooser.APPROVE_OPTION)showHash(chooser.getSelectedFile().toPath());}
    /**
     * Hashing runs off the event thread. The comparison dialog does nothing for an empty entry,
     * rejects anything that is not exactly 64 hex characters, and compares without regard to case.
     */
    private void showHash(Path file){new SwingWorker<String,Void>(){protected String doInBackground()throws Exception{return ZoneClient.fingerprint(file);}@Override protected void done(){if(!frame.isDisplayable())return;try{String hash=get();JTextField value=new JTextField(hash,64);value.setEditable(false);JTextField expected=new JTextField(64);JPanel panel=new JPanel(new GridLayout(0,1,0,4));panel.add(new JLabel(file.getFileName().toString()));panel.add(value);panel.add(new JLabel(t("Вставте очікуваний SHA-256 для звірки","Paste the expected SHA-256 to compare")));panel.add(expected);if(JOptionPane.showConfirmDialog(frame,panel,"SHA-256",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE)==JOptionPane.OK_OPTION&&!expected.getText().isBlank()){String pasted=expected.getText().strip();if(!pasted.matches("[a-fA-F0-9]{64}"))notice(t("SHA-256 має містити 64 шістнадцяткові символи.","SHA-256 must contain 64 hexadecimal characters."));else notice(hash.equalsIgnoreCase(pasted)?t("Контрольна сума збігається.","Checksum matches."):t("Контрольна сума не збігається.","Checksum differs."));}}catch(Exception e){notice(t("Не вдалося прочитати файл.","Could not read the file."));}}}.execute();}

    /**
     * Does nothing without a source or while a fetch runs. The render at the end shows the loading
     * text and disables Refresh. done() re-renders only if the user is still on RANK, and resets
     * paging only on success.
     */
    private void refreshRank(){if(rankingSource==null||loadingRank!=null)return;rankFailed=false;loadingRank=new SwingWorker<>(){protected List<List<L2Rankings.Row>> doInBackground()throws IOException{return L2Rankings.fetch(rankingSource);}
        @Override protected void done(){loadingRank=null;if(!frame.isDisplayable())return;try{rankRows=get();rankOffset=0;}catch(Exception ignored){rankFailed=true;}if(page==Page.RANK)render();}};
        loadingRank.execute();render();}

    /**
     * One download at a time, into a folder the user picks. Packs download in order, with a
     * cancellation check between them; progress callbacks are ignored. The first failure ends the
     * loop, and done() reports partial success.
     */
    private void downloadPatches(List<DesktopProject.Pack> selected){if(patchDownload!=null)return;JFileChooser destination=new JFileChooser();destination.setDialogTitle(t("Папка для завантаження ZIP","ZIP download folder"));destination.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);if(destination.showSaveDialog(frame)!=JFileChooser.APPROVE_OPTION)return;Path directory=destination.getSelectedFile().toPath();patchDownload=new SwingWorker<>(){protected Void doInBackground()throws IOException,InterruptedException{Files.createDirectories(directory);for(DesktopProject.Pack pack:selected){if(isCancelled())return null;ZonePacks.download(pack,directory,"LineageII",progress->{});}return null;}
        @Override protected void done(){patchDownload=null;if(!frame.isDisplayable())return;render();try{get();notice(t("ZIP збережено й перевірено. Встанови патчі за інструкцією автора.","ZIP files saved and verified. Follow the pack author's installation instructions.")+"\n"+directory);}catch(Exception e){notice(t("Не всі ZIP завантажено. Перевір посилання, розмір і SHA-256. Уже перевірені ZIP збережено.","Some ZIP files could not be downloaded. Check the URL, size and SHA-256. Verified ZIP files were kept."));}}};
        patchDownload.execute();render();}

    /**
     * Index 0 checks a local file and index 1 opens the forum. Closing the dialog (−1) does
     * nothing.
     */
    private void patchSources(){String[]choices={t("Перевірити локальний файл","Check a local file"),t("Форум","Forum")};int choice=JOptionPane.showOptionDialog(frame,t("Джерела патчів ще не підключено. Можна звірити SHA-256 наявного файла.","Patch sources are not configured. You can verify an existing file by SHA-256."),t("Патчі","Patches"),JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,choices,choices[0]);if(choice==0)verifyArchive();else if(choice==1)open(project.forum(FORUM));}

    /**
     * Configured projects supply their own entries without thumbnails. The demo stories' order and
     * crop rectangles match the hotspots and layout of the NEWS art.
     */
    private List<NewsStory>newsStories(){
        if(project.configured())return project.entries(false).stream().map(entry->new NewsStory(entry.name(),entry.detail(),entry.category(),entry.url(),null)).toList();
        return List.of(new NewsStory(t("Урочисте відкриття Lineage II Interlude x50 (Multicraft)","Lineage II Interlude x50 (Multicraft) opening"),
                t("Реєстрація кланів, розклад перших рейд-босів і деталі патчу v2.1.","Clan registration, the first raid-boss schedule, and patch v2.1 details."),
                "OPENING",null,new Rectangle(233,197,269,181)),
            new NewsStory(t("Турнір 3×3 та старт Олімпіади","3×3 tournament and Olympiad kickoff"),
                t("Турнір 3×3 та старт Олімпіади. У макеті наведено приклад призового фонду й нагород переможцям.","The 3×3 tournament and Olympiad kickoff. The mockup includes an example prize pool and rewards."),
                "EVENT",null,new Rectangle(233,427,289,70)),
            new NewsStory(t("Патч v2.1: HD-текстури та SmartGuard v3.4","Patch v2.1: HD textures and SmartGuard v3.4"),
                t("Оновлення текстур, анімацій і таймерів рейд-босів показано в демо як приклад патчноуту.","Texture, animation, and raid-boss timer updates are shown as demo patch notes."),
                "UPDATE",null,new Rectangle(543,427,289,70)));}
    /**
     * Close is the default option. Choosing the first option opens the story's article, or the
     * forum when the story has none.
     */
    private void newsDetails(NewsStory item){JTextArea body=new JTextArea(item.detail(),5,46);body.setEditable(false);body.setOpaque(false);body.setLineWrap(true);body.setWrapStyleWord(true);JPanel panel=new JPanel(new BorderLayout(0,8));if(!project.configured())panel.add(new JLabel(t("Демонстраційна новина","Demo article")),BorderLayout.NORTH);panel.add(new JScrollPane(body),BorderLayout.CENTER);String[]choices={item.article()==null?t("Відкрити форум ↗","Open forum ↗"):t("Відкрити новину ↗","Open article ↗"),t("Закрити","Close")};if(JOptionPane.showOptionDialog(frame,panel,item.title(),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE,null,choices,choices[1])==0)open(item.article()==null?project.forum(FORUM):item.article());}

    /**
     * Each demo offer opens the built-in STORE URI when the first option is chosen.
     */
    private void offer(int index){String[]row=OFFERS[index];if(JOptionPane.showOptionDialog(frame,t("Демонстраційна пропозиція","Demo offer")+" · "+row[2],t(row[0],row[1]),JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,new String[]{t("Відкрити магазин ↗","Open store ↗"),t("Закрити","Close")},null)==0)open(STORE);}
    private void itemAccess(boolean cosmetic){String message=cosmetic?t("Зміна зовнішності персонажа потребує підключення ігрового сервера.","Changing character appearance requires a game-server connection."):t("Ігровий інвентар ще не підключено.","The game inventory is not connected.");String[]choices={cosmetic?t("Відкрити магазин","Open store"):t("Відкрити профіль IC5","Open IC5 profile"),t("Закрити","Close")};if(JOptionPane.showOptionDialog(frame,message,frame.getTitle(),JOptionPane.DEFAULT_OPTION,JOptionPane.INFORMATION_MESSAGE,null,choices,choices[0])==0)if(cosmetic)open(project.store(STORE));else profile();}
    /**
     * Signed in, the dialog offers the forum profile by account id, or sign-out. Sign-out clears
     * account and re-renders at once, then runs signOut on the old identity in the background.
     */
    private void profile(){if(account!=null){String[]choices={t("Профіль на форумі","Forum profile"),t("Вийти","Sign out")};int choice=JOptionPane.showOptionDialog(frame,account.name(),t("Профіль IC5","IC5 profile"),JOptionPane.DEFAULT_OPTION,JOptionPane.PLAIN_MESSAGE,null,choices,choices[0]);if(choice==0)open(SITE.resolve("index.php?app=core&module=members&controller=profile&id="+account.id()));else if(choice==1){ForumIdentity old=account;account=null;render();new SwingWorker<Void,Void>(){protected Void doInBackground(){old.signOut();return null;}}.execute();}return;}
        if(signingIn!=null){notice(t("Очікуємо підтвердження у браузері.","Waiting for browser approval."));return;}
        // The user first confirms the displayed code. Only then does the worker open the browser
        // and block in await() until the sign-in finishes or fails.
        try{ForumIdentity.Request request=ForumIdentity.request();if(JOptionPane.showConfirmDialog(frame,t("Звірте цей код на сторінці входу:","Check this code on the sign-in page:")+"\n\n"+request.displayCode(),t("Вхід через форум","Forum sign-in"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE)!=JOptionPane.OK_OPTION)return;
            // done() clears signingIn before anything else, so a failed sign-in allows a new
            // attempt.
            signingIn=new SwingWorker<>(){protected ForumIdentity doInBackground()throws Exception{SystemOpen.browse(request.browserUrl());return request.await();}@Override protected void done(){signingIn=null;if(!frame.isDisplayable())return;try{account=get();}catch(Exception e){notice(t("Вхід не підтверджено.","Sign-in was not confirmed."));}render();}};
            signingIn.execute();}catch(Exception e){notice(t("Не вдалося підготувати вхід.","Could not prepare sign-in."));}}
    private void open(URI uri){runFileAction(()->SystemOpen.browse(uri));}
    /**
     * Runs the action off the event thread. A failure shows a generic notice, unless the frame has
     * already been disposed.
     */
    private void runFileAction(FileAction action){new SwingWorker<Void,Void>(){protected Void doInBackground()throws IOException{action.run();return null;}@Override protected void done(){if(!frame.isDisplayable())return;try{get();}catch(Exception e){notice(t("Не вдалося відкрити.","Could not open."));}}}.execute();}
    /**
     * A modal message with a fixed window title, shared by every error and status report in the
     * launcher.
     */
    private void notice(String message){JOptionPane.showMessageDialog(frame,message,"Lineage II · Northwind",JOptionPane.INFORMATION_MESSAGE);}
}
