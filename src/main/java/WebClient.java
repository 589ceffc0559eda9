/*
 * MIDlet entry point: it builds the display, the shared BrowserCanvas session and the startup
 * screen, and runs initialization in a fixed order on first start. Later calls to startApp re-show
 * a screen depending on the paused and background flags, and pauseApp and destroyApp only set the
 * paused flag or shut down the session. The static instance and session fields let other code
 * reach the MIDlet and the browser canvas, and the public label arrays hold all the interface
 * text.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WebClient extends MIDlet {
    /**
     * Set on the first startApp call; until then it is null.
     */
    public Display display = null;
    /**
     * Set by pauseApp and cleared by the next startApp, which then takes the resume branch.
     */
    private boolean paused = false;
    /**
     * Ensures the initialization sequence runs once, even if startApp is called several times.
     */
    private boolean firstStart = true;
    /**
     * Read only on resume: true means the last shown screen (or the session) is restored, and
     * false means the startup screen is shown again.
     */
    public boolean backgroundFlag = false;
    /**
     * Copied from the startup screen's firstRun, which is true when BrowserCanvas.configData is
     * empty.
     */
    public boolean firstRun = false;
    /**
     * Static and public: BaseCanvas.fireLastKey reaches the session through this field. It is null
     * until the first startApp call.
     */
    public static BrowserCanvas session = null;
    public StartupCanvas startupScreen = null;
    /**
     * Set in the constructor, so it refers to the most recently created MIDlet.
     */
    public static WebClient instance = null;

    // UI label tables, one array per screen or feature.
    public static final String[] menuLabels = {"Open", "Navigation", "Tools", "Phone", "Preferences", "Exit", "Start Page", "Enter URL", "Find in page", "Bookmarks", "Search", "Site", "Help", "Refresh", "Back", "Forward", "Save As", "Basic Settings", "Display Settings", "Network Settings", "Other Settings", "Forward", "Back", "Window", "Next", "Previous", "New Tab", "Close Current", "Background ", "New Tab", "Open", "Add Bookmark", "Refresh", "Send SMS", "Preferences", "Copy", "Selected Text", "Selected Link", "Current Screen", "File Manager", "Files", "Download Manager", "Save As", "Shortcuts", "Restore Default", "Clear History", "Find Page", "Zoom Image", "Page Content", "Save to OrbitDrive", "Make Call", "Skins", "Switch", "Rotate Screen", "Test Network", "Minimize Orbit", "Close Others", "Save Image", "Close", "History", "Quick Menu", "Font Size", "Large font", "Medium font", "Small font", "Regarding", "Refresh", "Send URL", "Operation Mode", "Classic Mode", "Mouse Mode", "Support"};
    /**
     * The arrays are final only as references, so any class can still replace their elements. Some
     * labels, such as "Back", appear at more than one index.
     */
    public static final String[] buttonLabels = {"Menu", "Cancel", "Save", "Forward", "Back", "OK", "", "Back", "Switch", "Select", "Search", "Micro"};
    public static final String[] dialogLabels = {"OK", "Cancel", "Empty", "Paste", "Input History"};
    public static final String[] progressLabels = {"Connecting ", "Receiving Data ", "Download Image", "Opening Page ", "Wait for Refresh", "", "", "", "", "", "", "", "", "", ""};
    public static final String[] pageErrorLabels = {"Page Load Error", "Error Code ", "Response Code: ", " *Please check network configuration is correct.", " *Site temporarily unavailable or too busy.", "Please try the following steps:", "Back", "Retry", "Test Network", "Search More"};
    public static final String[] settingsLabels = {"Font Size", "Small", "Medium", "Large", "Image Quality", "No Images", "Micro", "Low", "Standard", "High", "Network Approach", "Monternet", "Direct Internet", "Cached Pages", "Page Size", "Download Block", "With built-in browser", "HTTP", "Pre-read Type", "No", "Yes", "", "Smooth Scrolling", "Fullscreen", "Basic Settings", "Saved Successfully!", "Secondary Connection", "Save login info", "Auto Login", "Browser Type", "Browser Identification(UA)", "WAP Compression", "Browser", "Page Optimization", "Content Folding", "Don't use Sub-Text", "Disable", "UA Type", "Shadow Connection (Connection will continue till exit)", "Backlight Settings", "Screen Rotation Settings", "Left Horizontal Screen", "Rotate Right", "Scroll Bar Settings", "Not set", "Proxy Settings", "Default Proxy", "Pop-up Info", "Reject", "Accept", "Address Smart Input", "Zoom Mode"};
    public static final String[] dialogTextLabels = {"Button", "Reset", "Enter URL", "Search", "", "Please select", "Normal Network", "Connection error, contact your service provider or check network settings.", "Suggested to quit Orbit Browser and reinitialize.", "Bookmarks", "History", "More", "Space Key", "Tip: Less available storage space. Please delete some data!", "", "", "", "", "\"OK\" for use Default Browser to Download.", "Unnamed", "Enter Keywords", "Traffic Statistics", "", "Phone Number", "Message Content", "Send", "Tell a Friend", "", "Send SMS", "Tips: ", "Sure to Exit?", "Pixel", "Tips: ", "Copy Failed!", "Clipboard is Empty!", "Clipboard", "OK", "Modify", "Delete", "Delete All", "Back", "Registration", "Page Info.", "Page URL", "Link URL", "Image URL", "Free Memory", "Total Memory", "Operation Successful!", "Sure to do this?", "Operation Failed!", "Browse...", "No input records!", "Page URL:", "Focus Image URL:", "Focus Link URL:", "Page Title:", "No. of Images:", "Total Objects:", "Total Memory:", "Free Memory:", "Uploading", "Download", "Cache", "Input History", "Visited History", "Traffic", "Cookies", "Cleared Successfully!", "Edit", "Error", "Search Engines", "Tabs Number", "Press \"OK\" to continue, \"Cancel\" will use HTTP to download.", "Hey, I'm using Orbit browser. Surf both WAP and WEB sites. Fast browsing speed, download manager, superb website display. I recommended you also use. http://wap.orbit.example", "Original", "Fit to Screen", "File name", "Install", "Open", "Save", "Cancel", ": Download and install with native browser", ": Download and open with native browser.", ": Download the file with Orbit Browser and save it to phone.", "Tips:", "", "", "Preview: Directly view the file contents.", ": Not recommended options for advanced users only", "(Recommended)", "(Not Recommended)", "Enter Refresh Interval(Seconds)", "Refresh Time Between 30 to 999 Seconds", "Sure to restore default settings and delete all user data?", "Default key 1 to navigate a larger image", "Copy Successfully!", "Copy failed, too much contents.", "Paste failed, contents too long", "Switched", "Mode", "Enter Content", "Does not Support the Playback"};
    public static final String[] bookmarkLabels = {"Bookmarks", "Menu", "Back", "Open", "Add", "Add Bookmark", "Add Folder", "Manage", "Edit", "Move Up", "Move Down", "Move to Folder", "Sync. Manager", "Delete", "Delete All", "Export", "Import", "Add Bookmark", "Path", "Title", "Path", "Save", "Edit Bookmark", "Modify Folder", "OK", "Delete this Bookmark?", "Path", "/", "Sure to delete all Bookmarks?", "Input incomplete, please fill completely to continue!", "Sync. Bookmarks", "Open in Backgrnd", "Bookmark with same name already exists, Overwrite?", "Move to Top", "Move to Bottom"};
    public static final String[] shortcutLabels = {"Restore Default", "Space Key", "Shortcut key can't be changed!", "Saved Successfully!"};
    public static final String[] updateLabels = {"Update", "View Details", "Server busy, please wait.", "Download upgrade package:", "", "Download guide installation address", "Orbit Client Upgrade"};
    public static final String[] omaLabels = {"OMA Download", "Use OMA agreement to download file?", "Type", "Name", "Size", "Vendor", "ObjectURI", "InstallNotifyURI", "NextURI", "InstallParam", "OMA Describes the error, OjbectURI doesn't exist"};
    public static final String[] fileLabels = {"File System", "Back", "Menu", "Open", "Delete", "Copy", "Paste", "Rename", "Operation", "Properties", "Location", "Size", "Modified", "Readable", "Writable", "Hide", "Name", "Copy successful, select folder to paste.", "Please copy a file!", "Select Folder", "Exit", "Select File", "File operation failed!", "Download", "File name", "Enter Text", "Save Path", "Select Folder", "Save", "*Please check the file name is too long", "*Please check the file name contains special characters", "File already exists, please modify file name to continue!", "Failed to create file!", "Recommended to change file permissions.", "Please try another folder", "Because of cell phone restrictions, Orbit renamed file to download", "After downloading, change \"_\" changed \".\" in file name to successfully install", "Download Added", "Successfuly Downloaded!", "The file doesn't support HTTP, it will be redownloaded he paused. Continue anyway?", "Downloading Files, Sure to Exit?", "Image", "Music files", "Tones", "Original Image", "Video Clips", "Revoke Election"};
    public static final String[] downloadLabels = {"Switch Tabs", "Close", "Download Manager", "Pause Download", "Resume Downloads", "Redownload", "Delete Task", "Wait", "Pause", "Completed", "Error", "Delete Source File(s)", "Already downloaded task", "Downloading Task", "", "Details", "Save Path", "File Size", "Already Downloaded", "Speed", "File Manager", "Support for HTTP", "Delete All", "Failed to create file", "Uploading", "Insufficient Disk Space", "Time Left", "New Task", "Downloading", "Downloaded", "Start All", "Pause All"};
    public static final String[] skinLabels = {"Skins", "Black", "Purple", "Classic", "Night"};
    public static final String[] startupLabels = {"Initialize ", " Orbit 7 Final", " Configuration Data", " Dynamic Data", " Checking Update", " Updating Data", " Enter Orbit", " Cancel", " Testing network", " Welcome to Orbit ", " Initializing ", " Network Test Finished", "For better webpage display, Orbit is testing cell phone fonts, please wait", "", "", "", "Network Failure", "Contact your local service provider on GPRS related issues.", "Mobile Card: ", "Unicom Card: ", "Telecom Cards", "tel:10086", "tel:10010", "tel:10000", "Click to Call", "Click to Enter Start Page"};
    public static final String[] tabLabels = {"OK", "Open In NewTab", "Symbol/Paste [*]", "Empty", "Back", "Delete"};
    public static final String[] hintLabels = {"Press \"0\" to enter Start Page", "Press \"9\" to Navigate Forward", "Press \"7\" to Navigate Back", "Press \"*\" to Refresh", "Press \"1\" to open in New Tab", "Press \"3\" to Switch Tabs", "Press \"#+2\" Open Bookmarks", "Press \"1\" for New Tab", "Press \"1\" to Bookmark"};

    /**
     * Only records the instance; all setup is deferred to startApp, as is usual for MIDlets.
     */
    public WebClient() {
        instance = this;
    }

    protected void startApp() {
        if (this.firstStart) {
            this.firstStart = false;
            try {
                // The session is created before the AppUtil calls because configure takes a
                // context derived from it.
                this.display = Display.getDisplay(this);
                session = new BrowserCanvas(this);
                AppUtil.preInit();
                AppUtil.init();
                AppUtil.postInit();
                AppUtil.configure(this, AppUtil.contextOf(session));
                this.startupScreen = new StartupCanvas(this);
                // Evaluated after the AppUtil initialization calls, so the check sees whatever
                // configData holds by then. The result is stored on both this object and the
                // startup screen.
                this.firstRun = this.startupScreen.firstRun = AppUtil.isEmpty(BrowserCanvas.configData);
                // The startup screen is made current before session.init and session.start, so
                // those calls run while it is visible.
                this.display.setCurrent(this.startupScreen);
                this.startupScreen.setStage(1);
                session.init();
                session.start(this.firstRun);
            } catch (Throwable exception) {
                // Any failure during setup drops the startup screen and shows the session canvas
                // directly. If the display itself could not be obtained, this line throws as well.
                this.display.setCurrent(session);
            } finally {
                // Runs whether setup succeeded or failed, as long as the session was created.
                if (session != null) {
                    session.finishStartup();
                }
            }
        } else if (this.paused) {
            if (this.backgroundFlag) {
                // A startup screen whose status is 1 takes priority; otherwise the current screen
                // is restored.
                if ((this.startupScreen == null) || (this.startupScreen.status != 1)) {
                    // With no current screen, or with the startup screen still current, the
                    // browser session is shown instead.
                    if ((this.display.getCurrent() == null) || (this.display.getCurrent() instanceof StartupCanvas)) {
                        this.display.setCurrent(session);
                    } else {
                        // Setting the current screen again brings it back to the foreground after
                        // the pause.
                        this.display.setCurrent(this.display.getCurrent());
                    }
                } else {
                    this.display.setCurrent(this.startupScreen);
                }
            } else if (this.startupScreen != null) {
                // Without the background flag, the startup screen is shown again whenever it
                // exists, whatever its status.
                this.display.setCurrent(this.startupScreen);
            }
            this.paused = false;
        }else{
            // Reached when startApp is called again without a prior pauseApp; the session is
            // shown.
            this.display.setCurrent(session);
        }
    }

    protected void pauseApp() {
        this.paused = true;
    }

    /**
     * The unconditional flag is ignored, and the session is always shut down; if startApp never
     * ran, session is null and this throws.
     */
    protected void destroyApp(boolean unconditional) {
        session.shutdown();
    }
}
