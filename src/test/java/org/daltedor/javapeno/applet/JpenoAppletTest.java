package org.daltedor.javapeno.applet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.about.AboutBox;
import org.daltedor.javapeno.javapeno_2;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * javapeno_2 run as an applet: a stub gives the parameters and a frame holds the applet, as a
 * browser did.
 */
class JpenoAppletTest {

    /**
     * JUnit makes a new instance for each test, so these fields start empty in every test.
     */
    @TempDir
    File dir;

    private JFrame frame;
    private javapeno_2 applet;
    private JpenoApplet ja;

    /** Starts javapeno_2 in applet mode inside a frame; the document base is the temp dir. */
    private void host(Map<String, String> params) throws Exception {
        // Relative dataurl values such as "tiny.plt" resolve against this base, which is the
        // directory the test writes its files into.
        URL base = dir.toURI().toURL();
        // Every call to the context returns null; no AppletContext method returns a primitive, so
        // no call fails on unboxing.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletContext.class}, (proxy, method, args) -> null);
        ProgramSupport.onEdt(() -> {
            applet = new javapeno_2(true);
            applet.setStub(new AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return base; }
                public URL getCodeBase() { return base; }
                // A name missing from the map gives null, as a page without that parameter would.
                public String getParameter(String name) { return params.get(name); }
                public AppletContext getAppletContext() { return context; }
                public void appletResize(int width, int height) { }
            });
            frame = new JFrame("Applet host");
            frame.add(applet);
            frame.setSize(900, 600);
            frame.setVisible(true);
            // init and then start are called by hand in the order a browser uses, after the frame
            // is showing.
            applet.init();
            applet.start();
            frame.validate();
            ja = applet.getJpenoApplet();
        });
    }

    @AfterEach
    void closeHost() throws Exception {
        ProgramSupport.onEdt(() -> {
            applet.destroy();
            frame.dispose();
        });
    }

    private JMenu menu(String text) {
        return ProgramSupport.menu(applet.getJMenuBar(), text);
    }

    /** Applet mode: init() reads dataurl and plotall, lists the file and plots all its reactions in a tab. */
    @Test
    void appletPlotsAllReactionsOfTheDataUrl() throws Exception {
        ProgramSupport.write(dir, "tiny.plt", "TitleText: Tiny", "DataSet: bins", "hist: 1.5, 3, 0, 0, 1, 2",
                "hist: 2.5, 5, 0, 0, 2, 3", "DataSet: line", "1, 2", "2, 4");
        // TitleText gives the tab title "Tiny", and the two DataSets give the two profiles
        // asserted below.
        host(Map.of("dataurl", "tiny.plt", "plotall", "true"));
        JavapenoPanel[] plot = new JavapenoPanel[1];
        ProgramSupport.onEdt(() -> {
            assertEquals(1, ja.getFilePane().getTabCount());
            assertEquals(1, ja.getPlotPane().getTabCount());
            assertEquals("Tiny", ja.getPlotPane().getTitleAt(0));
            plot[0] = (JavapenoPanel) ja.getSelectedJPlot();
            assertEquals(2, plot[0].getProfileListSize());
            // Double[] elements are compared with equals, so both value and order count.
            assertArrayEquals(new Double[] {5.0, 3.0}, plot[0].getProfileAt(0).getProfile());
            // A later layout pass of the host keeps the plot filling its tab.
            ja.getContentPane().revalidate();
        });
        ProgramSupport.waitFor("plot filling its tab",
                () -> plot[0].getWidth() > 0 && plot[0].getPlot().getSize().equals(plot[0].getSize()));
    }

    /** Control + double click on a reaction not selected yet plots that reaction in a new tab. */
    @Test
    void controlDoubleClickPlotsTheClickedReactionInANewTab() throws Exception {
        ProgramSupport.write(dir, "two.plt", "DataSet: first", "1, 2", "2, 4", "DataSet: second", "1, 7", "2, 9");
        host(Map.of("dataurl", "two.plt"));
        ProgramSupport.onEdt(() -> {
            // JList is not a button, so the text must be null.
            JList list = ProgramSupport.find(ja.getFilePane(), JList.class, null);
            list.setSelectedIndex(0);
            // This plain double click on row 0 plots it into the first tab; the Control double
            // click below must add a second one.
            ProgramSupport.click(list, 2, 0);
            // The button goes down twice with Control held, as in a double click; each press toggles the row.
            Rectangle row = list.getCellBounds(1, 1);
            for (int count = 1; count <= 2; count++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    // Only the press carries the button-down mask, as in a real click. The click
                    // count runs 1 then 2.
                    int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
                    list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(),
                            InputEvent.CTRL_DOWN_MASK | down, row.x + 5, row.y + 2, count, false, MouseEvent.BUTTON1));
                }
            }
            assertEquals(2, ja.getPlotPane().getTabCount());
            JavapenoPanel plot = (JavapenoPanel) ja.getSelectedJPlot();
            assertEquals(1, plot.getProfileListSize());
            assertEquals(1, plot.getProfileAt(0).getProfileIndex(), "the second reaction");
        });
    }

    /**
     * A double click plots a 3D reaction into a new tab; a split puts a 2D plot under it, a click
     * selects either half, and unsplit restores the 3D plot alone.
     */
    @Test
    void splitAndUnsplitTheSelected3DTab() throws Exception {
        // This is a 2 × 2 grid over x and y from 1 to 2, with one z value per cell.
        ProgramSupport.write(dir, "cube.j3d", "ft: Cube", "dt: block", "xl: x", "yl: y", "zl: z", "xn: 1", "xx: 2",
                "yn: 1", "yx: 2", "1 1 1.0", "1 2 2.0", "2 1 2.0", "2 2 4.0", "enddata");
        host(Map.of("dataurl", "cube.j3d"));
        Plot3DBuilder[] plot = new Plot3DBuilder[1];
        ProgramSupport.onEdt(() -> {
            // A double click on the reaction plots it into a new 3D tab.
            JList list = ProgramSupport.find(ja.getFilePane(), JList.class, null);
            list.setSelectedIndex(0);
            ProgramSupport.click(list, 2, 0);
            plot[0] = (Plot3DBuilder) ja.getSelectedJPlot();
        });
        // The canvas gets its size only in a later layout pass, so its width is polled.
        ProgramSupport.waitFor("3D plot laid out", () -> plot[0].getPlot().getWidth() > 0);
        ProgramSupport.onEdt(() -> {
            Plot3DBuilder p3d = plot[0];
            JavapenoPanel bottom = new JavapenoPanel(ja);
            // A split keeps one tab, retitles it, and puts the new plot into that same tab, index
            // 0.
            ja.splitCurWindow(bottom, "U-235 total");
            assertEquals(1, ja.getPlotPane().getTabCount());
            assertEquals("U-235 total", ja.getPlotPane().getTitleAt(0));
            assertEquals(0, ja.getIndexOfPlot(bottom));
            assertSame(p3d, ja.getAll3DPlots()[0]);
            ProgramSupport.click(bottom, 1, 0);
            assertSame(bottom, ja.getSelectedJPlot());
            assertTrue(ProgramSupport.item(menu("Format"), "Format Legend...").isEnabled());
            // The 3D half is selected before the unsplit, and the asserts expect it to stay
            // selected afterwards.
            ProgramSupport.click(p3d, 1, 0);
            ja.unsplitCurWindow();
            // -1 means the plot is in no tab.
            assertEquals(-1, ja.getIndexOfPlot(bottom));
            assertSame(p3d, ja.getSelectedJPlot());
            assertSame(ja.getPlotPane().getComponentAt(0), p3d.getParent());
            // A layout pass leaves the 3D canvas where fixSize pinned it.
            ja.getContentPane().validate();
            assertEquals(new Point(0, 0), p3d.getPlot().getLocation());
        });
    }

    /** Help &gt; About shows the about box in applet mode too. */
    @Test
    void aboutShowsTheAboutBox() throws Exception {
        host(Map.of());
        // doClick runs later on the event thread, so an about box that is modal cannot block this
        // thread; showing() then polls for it.
        SwingUtilities.invokeLater(ProgramSupport.item(menu("Help"), "About")::doClick);
        ProgramSupport.onEdt(ProgramSupport.showing(AboutBox.class, null)::dispose);
    }

    /** Export and Print need a tab, Format a selected plot, and the Window menu lists the tabs. */
    @Test
    void menusFollowThePlotTabs() throws Exception {
        host(Map.of());
        ProgramSupport.onEdt(() -> {
            JMenu window = menu("Window");
            assertFalse(ProgramSupport.item(menu("File"), "Export...").isEnabled());
            assertFalse(menu("Format").isEnabled());
            // With no tab, the Window menu holds 3 components. A plot and its table add one each,
            // which gives the 5 below.
            assertEquals(3, window.getMenuComponentCount());
            ja.addDefaultJavapenoPanel(false);
            assertTrue(ProgramSupport.item(menu("File"), "Print...").isEnabled());
            assertTrue(menu("Format").isEnabled());
            ((JavapenoPanel) ja.getSelectedJPlot()).createTable();
            assertEquals("Plot 1 table", ja.getPlotPane().getTitleAt(1));
            assertFalse(menu("Format").isEnabled(), "a table is selected");
            ProgramSupport.item(window, "Plot 1").doClick();
            assertEquals(0, ja.getPlotPane().getSelectedIndex());
            assertTrue(menu("Format").isEnabled());
            assertEquals(5, window.getMenuComponentCount());
        });
    }

    /**
     * The legend editor's Show Legend box switches the plot's legend; Close All Plots and Tables
     * empties the plot pane, disposes the dialogs and resets the menus.
     */
    @Test
    void closeAllPlotsRemovesTabsAndDialogs() throws Exception {
        host(Map.of());
        ProgramSupport.onEdt(() -> {
            ja.addDefaultJavapenoPanel(false);
            ja.showLegendEditor();
        });
        Window[] legend = new Window[1];
        ProgramSupport.waitFor("legend editor", () -> {
            for (Window w : Window.getWindows()) {
                // Every showing dialog with this title is checked, and legend[0] keeps the last
                // one found.
                if (w.isShowing() && w instanceof Dialog && "Set Legend Format".equals(((Dialog) w).getTitle())) {
                    legend[0] = w;
                }
            }
            return legend[0] != null;
        });
        ProgramSupport.onEdt(() -> {
            JavapenoPanel plot = (JavapenoPanel) ja.getSelectedJPlot();
            boolean shown = plot.getShowLegend();
            // The text must match exactly, including the trailing ": ".
            ProgramSupport.find(legend[0], JCheckBox.class, "Show Legend: ").doClick();
            assertEquals(!shown, plot.getShowLegend());
            ProgramSupport.item(menu("Window"), "Close All Plots and Tables").doClick();
            assertEquals(0, ja.getPlotPane().getTabCount());
            assertNull(ja.getSelectedJPlot());
            // A disposed window is no longer displayable.
            assertFalse(legend[0].isDisplayable());
            assertEquals(3, menu("Window").getMenuComponentCount());
            assertFalse(ProgramSupport.item(menu("File"), "Export...").isEnabled());
        });
    }
}
