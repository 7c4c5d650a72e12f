/*
 * Builds an abstract Java 3D canvas around a plot node that subclasses supply through createPlot.
 * That node sits in a transform group, objTransform, driven by mouse and key behaviours, and
 * lights and a universe are added around it. objTransform is the shared state: the rotate, zoom,
 * step and resize methods all read and write it, and catchTG and releaseTG snapshot it into hldMtx
 * so repeated slider moves start from one fixed base. init must run, through addNotify or
 * initAnyway, before universe exists, and projection changes, scene rebuilds, centering and image
 * capture all depend on that. Three internal angles mirror the orientation in degrees and are
 * refreshed from the matrix whenever the J3DDirty flag reports a mouse rotation. Axis limits are
 * forwarded to the primary data set and, for X and Y, to the secondary one, and printing renders
 * through an offscreen canvas attached to the same view.
 */
package org.daltedor.javapeno.javapeno3d;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.Calendar;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingPolytope;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.LinearFog;
import javax.media.j3d.Node;
import javax.media.j3d.Raster;
import javax.media.j3d.Screen3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.View;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno3d.behavior.J3DMouseRotator;
import org.daltedor.javapeno.javapeno3d.behavior.PlotKeyNavigatorBehavior;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * Subclasses provide the geometry, fonts and foreground colour, while this class owns the view,
 * the transform group and printing. As an ImageObserver it is handed to drawImage when a page is
 * printed.
 */
public abstract class Plot3D extends Canvas3D implements Printable, ImageObserver {
    /**
     * Set true by init and by reCreatePlot once a scene is attached to the universe; addNotify and
     * initAnyway test it so the graph is built once.
     */
    protected boolean init = false;

    protected boolean parallelProjection;

    /**
     * Null until init runs; setParallelProjection, reCreatePlot, centerPlot and
     * createOffScreenCanvas dereference it, so they need init first.
     */
    protected SUniverse universe;

    private Transform3D objT3d;

    /**
     * Group that holds the plot node, written by the mouse behaviours, the key navigator and every
     * rotate, zoom and resize method. A constructor may pass in the group of an earlier plot so
     * that its transform becomes the starting orientation.
     */
    private TransformGroup objTransform;

    protected Color bkColor;

    private BranchGroup scene;

    protected int zoomLevel = 0;

    protected TransparencyAttributes ta;

    private Appearance appear;

    /**
     * Records whether rotateY ('y') or rotateZ ('z') took the current snapshot in hldMtx; a blank,
     * as set by releaseTG, means neither.
     */
    private char lastCaughtBy = ' ';

    /**
     * Row-major 16-value copy of the object transform taken by catchTG. Zoom, rotateX, rotateY and
     * rotateZ apply their change to this fixed base rather than to the live transform, so repeated
     * calls with growing values set the result instead of adding up.
     */
    private double[] hldMtx;

    /**
     * Separate snapshot filled by catchOM on first read through getOrigMtx or getOM, or replaced
     * wholesale by setOM; releaseTG does not clear it.
     */
    private double[] origMtx;

    private Transform3D t3dtmp;

    /**
     * Radians-to-degrees factor; for example π/2 times it gives 90.
     */
    private final double ROT_CONV = 180.0 / Math.PI;

    /**
     * Orientation in whole degrees as last set by rotateStep, a setter or a read from the matrix.
     * The Y and Z values carry +90 relative to the matrix angles, matching the -π/2 that
     * rotateStep and createDefaultOrientation subtract.
     */
    private int internalXAngle = 0;

    private int internalYAngle = 0;

    private int internalZAngle = 0;

    /**
     * Flag object handed to J3DMouseRotator; rotateStep checks and clears it to learn whether the
     * mouse turned the plot since the internal angles were last synced.
     */
    private J3DDirty dirty;

    protected J3DData data;

    protected J3DData secData;

    /**
     * While true, the Z limit getters and setters act on secData instead of data; setSecondaryData
     * and setPlotSecondaryData keep it in step with secData.
     */
    protected boolean plotSecondaryData = false;
    /**
     * Canvas size that the current transform scale was last fitted to; setSize divides the new
     * size by these and then stores the new size in them.
     */
    private double oldHeight =680.0;
    private double oldWidth = 807.0;

    /**
     * centerPlot acts at once only while this is positive; setScale changes it.
     */
    private double scale = 400.00;

    /**
     * Factor by which createOffScreenCanvas(Canvas3D) enlarges the offscreen screen's pixel and
     * physical size.
     */
    private final int OFF_SCREEN_SCALE = 4;

    /**
     * Replaced on every getImage call and removed from the view once its frame is rendered.
     */
    private OffScreenCanvas3D offScreenCanvas3D;

    private boolean imageCaptured = false;

    private boolean captureImage = false;

    private BufferedImage image = null;

    private Raster drawRaster;

    private boolean printing = false;

    /**
     * Set by print() so the canvas fits the page's imageable area, and applied to the page
     * graphics by print(Graphics, PageFormat, int).
     */
    private double printscale;

    /**
     * Applet that receives angle updates from rotateStep when the options store reports applet
     * mode; it is also given to J3DMouseRotator when the scene is built.
     */
    private JpenoApplet ja = null;

    // Grayscale
    private boolean grayScale;
    
    
    /**
     * Created lazily by getDefaultBounds and shared by the behaviours, lights and fog.
     */
    private Bounds bounds;

    /**
     * Builds a canvas with no prior orientation, so defineMouseBehaviour later falls back to
     * createDefaultOrientation and creates a fresh dirty flag.
     */
    public Plot3D(JpenoApplet ja) {
        // A Canvas3D's graphics configuration is fixed when it is constructed, so the one the
        // universe prefers is passed straight to the superclass.
        super(SUniverse.getPreferredConfiguration());
        setMinimumSize(new Dimension(0, 0));
        this.ja = ja;
        // The options store supplies the background colour, the projection type (parallel only
        // when the stored view is "par" in any letter case) and the grayscale flag used for
        // exported images.
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        // Set up background color
        bkColor = jos.getBackColor3d();

        // Set projection type
        parallelProjection = jos.getPlotView3d().toLowerCase().equals("par");
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
        grayScale = jos.isGrayscale3D();
    }

    /**
     * Rebuilds a plot around an existing transform group: t's current transform becomes the
     * starting orientation in defineMouseBehaviour, and d is reused so the same dirty flag keeps
     * tracking mouse rotations. The three angles given here are overwritten by setInitialEuler
     * once init runs.
     */
    public Plot3D(TransformGroup t, int ixa, int iya, int iza, J3DDirty d, JpenoApplet ja) {
        super(SUniverse.getPreferredConfiguration());
        setMinimumSize(new Dimension(0, 0));
        this.ja = ja;
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        // Set up background color
        bkColor = jos.getBackColor3d();

        // Set projection type
        parallelProjection = jos.getPlotView3d().toLowerCase().equals("par");
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
        objTransform = t;
        internalXAngle = ixa;
        internalYAngle = iya;
        internalZAngle = iza;
        dirty = d;
        grayScale = jos.isGrayscale3D();
    }

    /**
     * Builds the scene graph once: geometry from createPlot, then behaviours and lights, then
     * compile and attach to a new universe bound to this canvas. ALLOW_DETACH must be set before
     * compile, because capabilities cannot be added to a compiled graph and reCreatePlot later
     * detaches this scene.
     */
    protected void init() {
        Node plot = createPlot();

        scene = defineMouseBehaviour(plot);
        setupLights(scene);
        // Forward clicks to the parent, translated into its coordinates
        addMouseListener(new MouseAdapter() {
            // Shifts the event point by this canvas's location so the parent receives the click in
            // its own coordinates; for example a click at (10,5) on a canvas placed at (100,40)
            // reaches the parent at (110,45). translatePoint changes the event in place before it
            // is redispatched.
            public void mouseClicked(MouseEvent e) {
                Point origin = e.getComponent().getLocation();
                e.translatePoint(origin.x, origin.y);
                e.getComponent().getParent().dispatchEvent(e);
            }
        });

        // Compile the scene to speed up
        scene.setCapability(BranchGroup.ALLOW_DETACH);
        scene.compile();

        // Set up background color
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);

        // Build universe
        universe = new SUniverse(this);
        Transform3D viewing = new Transform3D();
        // The nominal viewing transform moves the viewer back along +Z so that the region from -1
        // to 1 on x and y around the origin fills the view.
        universe.getViewingPlatform().setNominalViewingTransform();

        // Add scene to universe
        universe.addBranchGraph(scene);

        // Set projection type
        if (parallelProjection) {
            // Perspective is the View default, so the policy only needs setting when parallel
            // projection is asked for.
            setProjectionPolicy(universe, parallelProjection);
        }

        // Object has been initialized
        init = true;

        Color3f backgroundColor = new Color3f();
        getGraphicsContext3D().getBackground().getColor(backgroundColor);

    }

    public void postSwap() {
        super.postSwap();
    }

    /**
     * Runs when the canvas joins a displayable hierarchy; the scene and universe are built before
     * Canvas3D's own addNotify, and the background is reapplied each time.
     */
    public void addNotify() {
        if (!init)
            init();
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);

        super.addNotify();

    }

    /**
     * Does the same work as addNotify without creating the peer, so the universe and transform
     * group exist before the canvas is shown.
     */
    public void initAnyway() {
        if (!init)
            init();
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
    }

    public boolean getParallelProjection() {
        return parallelProjection;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Acts only on a real change and needs init to have created universe.
     */
    public void setParallelProjection(boolean b) {
        if (parallelProjection != b) {
            parallelProjection = b;
            setProjectionPolicy(universe, parallelProjection);
        }
    }

    protected abstract Node createPlot();

    /**
     * Wraps the plot node in a fresh, writable transform group and hangs rotate, translate, zoom
     * and key behaviours on it, all limited to the default bounds. The starting transform is
     * copied from objTransform when one exists (from the constructor or, on reCreatePlot, from the
     * previous group), else built from the options, so orientation survives a rebuild. The new
     * group then replaces objTransform.
     */
    protected BranchGroup defineMouseBehaviour(Node scene) {
        BranchGroup bg = new BranchGroup();

        Bounds bounds = getDefaultBounds();

        Transform3D trans = new Transform3D();
        if (objTransform == null) {
            // if objTransform is null, we have just created a new plot
            // window. Use some defaults until set.
            trans = createDefaultOrientation();
        } else {
            // On reCreatePlot this is the old live group, so its transform, including any mouse
            // changes, carries over.
            objTransform.getTransform(trans);
            Vector3d translation = new Vector3d();
            trans.get(translation);
        }
        objTransform = new TransformGroup();
        // Read and write capabilities must be set before the group goes live; every method that
        // gets or sets its transform relies on them.
        objTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        objTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        objTransform.addChild(scene);
        bg.addChild(objTransform);

        //
        // The MouseRotate behavior allows the user to use the mouse
        // to interactively rotate the object, a Java3D plot in this
        // case. We use my own class that extends Java3D, so that
        // that line in the plot can be updated when the mouse moves
        //
        if (dirty == null) {
            // A flag passed to the constructor is kept, so one flag object is shared across
            // rebuilds.
            dirty = new J3DDirty();
        }
        // The rotator gets the dirty flag that rotateStep later checks and clears.
        J3DMouseRotator mouseRotate = new J3DMouseRotator(dirty, ja);
        mouseRotate.setTransformGroup(objTransform);
        mouseRotate.setSchedulingBounds(bounds);
        bg.addChild(mouseRotate);

        // The MouseTranslate behavior allows the user to use the mouse
        // to drag the object across the screen.
        MouseTranslate mouseTranslate = new MouseTranslate();
        mouseTranslate.setTransformGroup(objTransform);
        mouseTranslate.setSchedulingBounds(bounds);
        bg.addChild(mouseTranslate);

        // The MouseZoom behavior allows the user to zoom in to
        // (i.e. enlarge) the plot by moving the mouse up and down on
        // the screen
        MouseZoom mouseZoom = new MouseZoom();
        mouseZoom.setTransformGroup(objTransform);
        mouseZoom.setSchedulingBounds(bounds);
        bg.addChild(mouseZoom);

        // Enable keyboard controls
        objTransform.setTransform(trans);
        // objTransform receives the starting transform before the key navigator is built around it
        // and before objT3d and the Euler angles are read from it.
        Behavior keyBehavior = new PlotKeyNavigatorBehavior(objTransform, 0.1f,
                10f);
        objTransform.addChild(keyBehavior);
        keyBehavior.setSchedulingBounds(bounds);

        // Get the translation from the original (default or generated
        // based on preferences)
        objT3d = new Transform3D();
        objTransform.getTransform(objT3d);

        // Get the initial euler angles of rotation
        setInitialEuler();

        // Adds a red linear fog between front distance 0 and back distance 10.
        LinearFog fog = new LinearFog(new Color3f(Color.RED));
        fog.setBounds(bounds);
        fog.setBackDistance(10);
        fog.setFrontDistance(0);

        bg.addChild(fog);
        return bg;
    }

    /**
     * Two directional lights point in opposite directions along the (0, ∓0.7, ∓0.7) diagonal so
     * both faces of the surface are lit, and an ambient light lifts shaded areas; all share the
     * default bounds, so they reach objects within radius 10 of the origin.
     */
    protected void setupLights(BranchGroup root) {
        DirectionalLight lightD = new DirectionalLight();
        lightD.setDirection(new Vector3f(0, -0.7f, -0.7f));
        lightD.setInfluencingBounds(getDefaultBounds());
        root.addChild(lightD);
        DirectionalLight lightD1 = new DirectionalLight();
        lightD1.setDirection(new Vector3f(0, 0.7f, 0.7f));
        lightD1.setInfluencingBounds(getDefaultBounds());
        root.addChild(lightD1);
        AmbientLight lightA = new AmbientLight();
        lightA.setInfluencingBounds(getDefaultBounds());
        root.addChild(lightA);
    }

    /**
     * Turns the stored X, Y and Z degrees into radians, subtracting π/2 from Y and Z, builds the
     * rotation with rotate2, and moves the plot 0.3 units down and 1.5 back. For example stored
     * angles 0, 90, 90 give 0, 0, 0 radians, the identity rotation. The -π/2 offsets are why
     * setInitialEuler and rotateStep add 90 back to Y and Z.
     */
    protected Transform3D createDefaultOrientation() {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        Transform3D trans = new Transform3D();
        trans.setIdentity();

        double xRotation = Math.toRadians(jos.getPlotXRot());
        double yRotation = Math.toRadians(jos.getPlotYRot()) - Math.PI / 2.0;
        double zRotation = Math.toRadians(jos.getPlotZRot()) - Math.PI / 2.0;

        // This rotate2 overload keeps trans's translation, zero after setIdentity, and the next
        // line then sets the real one.
        rotate2(trans, xRotation, yRotation, zRotation);
        Vector3f trans2 = new Vector3f(0, -0.3f, -1.5f);
        trans.setTranslation(trans2);
        return trans;
    }

    /**
     * Takes the universe as a parameter, so it can be given a universe other than this canvas's
     * own.
     */
    protected void setProjectionPolicy(SimpleUniverse universe, boolean parallelProjection) {
        View view = universe.getViewer().getView();
        if (parallelProjection)
            // Using Parallel projection
            view.setProjectionPolicy(View.PARALLEL_PROJECTION);
        else
            // Using perspective projection
            view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
    }

    /**
     * Creates one sphere of radius 10 at the origin on first call and returns that same instance
     * afterwards.
     */
    protected Bounds getDefaultBounds() {
        if (bounds == null) {
            Point3d center = new Point3d(0.0f, 0.0f, 0.0f);
            bounds = new BoundingSphere(center, 10.0);
        }
        return bounds;
    }

    /**
     * Clears the canvas through the graphics context, using its background, before each frame is
     * rendered.
     */
    public void preRender() {
        super.preRender();
        getGraphicsContext3D().clear();
    }

    /**
     * Returns the live group; passing it to the second constructor carries this plot's orientation
     * into a new canvas.
     */
    public TransformGroup getTransGroup() {
        return objTransform;
    }

    /**
     * Prefers the colour actually set on the graphics context and falls back to bkColor when there
     * is no context or no background.
     */
    public Color getBackgroundColor() {
        Color3f color3f = new Color3f();
        if (getGraphicsContext3D() != null && getGraphicsContext3D().getBackground() != null) {
            getGraphicsContext3D().getBackground().getColor(color3f);
            return color3f.get();
        }
        return bkColor;
    }

    public abstract Color getForegroundColor();

    public abstract Font getLabelFont();

    public abstract Font getTickFont();

    public abstract void setLabelFont(Font labelfont);

    public abstract void setTickFont(Font tickfont);

    /**
     * Stores the colour so that addNotify and later rebuilds reapply it, and sets it on the
     * graphics context now.
     */
    public void setBackgroundColor(Color c) {
        bkColor = c;
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
    }

    public boolean getInit() {
        return init;
    }

    /**
     * Setting it false makes the next addNotify or initAnyway run init again.
     */
    public void setInit(boolean i) {
        init = i;
    }

    /**
     * Rebuilds the scene from a fresh createPlot, keeping the current orientation because
     * defineMouseBehaviour copies the old objTransform. The new graph is built and compiled before
     * the old one is detached and the new one is added to the existing universe. It needs init to
     * have run, since universe must exist.
     */
    public void reCreatePlot() {
        BranchGroup oldScene = scene;
        Node plot = createPlot();

        scene = defineMouseBehaviour(plot);
        setupLights(scene);
        scene.setCapability(BranchGroup.ALLOW_DETACH);
        scene.compile();
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
        // Detaching only after the replacement is compiled keeps the time with no scene attached
        // short.
        if (oldScene != null) {
            oldScene.detach();
        }
        universe.addBranchGraph(scene);
        init = true;
    }

    /**
     * Dispatches a synthetic press, a drag 50 pixels right and down, and a release, using button 2
     * with Alt held, the combination MouseZoom responds to. The coordinates start from the
     * canvas's position in its parent.
     */
    public void changeMouseZoom() {
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.ALT_DOWN_MASK, getX(), getY(), 1, false, MouseEvent.BUTTON2));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.ALT_DOWN_MASK, getX() + 50, getY() + 50, 1, false, MouseEvent.BUTTON2));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, Calendar.getInstance().getTimeInMillis(), 0,
                getX() + 50, getY() + 50, 1, false, MouseEvent.BUTTON2));
    }

    /**
     * Same synthetic gesture with button 1 and no modifier, the combination the rotate behaviour
     * listens for.
     */
    public void changeMouseRotate() {
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.BUTTON1_DOWN_MASK, getX(), getY(), 1, false, MouseEvent.BUTTON1));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.BUTTON1_DOWN_MASK, getX() + 50, getY() + 50, 1, false, MouseEvent.BUTTON1));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, Calendar.getInstance().getTimeInMillis(), 0,
                getX() + 50, getY() + 50, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Synthetic gesture with Meta held and button 3, the combination MouseTranslate responds to,
     * dragging 500 pixels instead of 50.
     */
    public void changeMouseTranslate() {
        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_PRESSED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.META_DOWN_MASK, getX(), getY(), 1, false, MouseEvent.BUTTON3));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_DRAGGED, Calendar.getInstance().getTimeInMillis(),
                InputEvent.META_DOWN_MASK, getX() + 500, getY() + 500, 1, false, MouseEvent.BUTTON3));

        dispatchEvent(new MouseEvent(this, MouseEvent.MOUSE_RELEASED, Calendar.getInstance().getTimeInMillis(), 0,
                getX() + 500, getY() + 500, 1, false, MouseEvent.BUTTON3));
    }

    /**
     * Moves the plot along z by val relative to the snapshot in hldMtx, taking one first if none
     * exists. Because the base is fixed, Zoom(-0.5) called twice leaves the plot 0.5 units back,
     * not 1, until releaseTG drops the snapshot.
     */
    public void Zoom(double val) {

        double z_factor = .04;

        Vector3d translation = new Vector3d();
        Transform3D transformX = new Transform3D();
        Transform3D curTrans;
        if (hldMtx == null) {
            catchTG();
        }
        curTrans = new Transform3D(new Matrix4d(hldMtx));

        // Translate along z by val, applied before the held transform
        translation.z = val;
        transformX.set(translation);

        // With the translation on the left of the product, it acts along the parent's z axis after
        // the plot's own rotation and scale, so negative values move the plot away from the viewer
        // whatever its orientation.
        curTrans.mul(transformX, curTrans);
        objTransform.setTransform(curTrans);
        curTrans.get(translation);

    }

    /**
     * Only stores the level; Zoom does not read it.
     */
    public void setZoom(int z) {
        zoomLevel = z;
    }

    public int getZoom() {
        return zoomLevel;
    }

    /**
     * Turns the held orientation by roll radians about the plot's own x axis: the quaternion
     * (sin(roll/2), 0, 0, cos(roll/2)) is multiplied on the right of the rotation read from
     * hldMtx, so roll π/2 gives a quarter turn about local x. Each call restarts from the snapshot
     * until releaseTG.
     */
    public void rotateX(double roll) {
        Quat4d qX = new Quat4d(Math.sin(roll / 2.0), 0.0, 0.0, Math.cos(roll / 2.0));
        Transform3D t3d = new Transform3D();
        if (hldMtx == null) {
            catchTG();
        }
        // The rotation is taken from the 16-element held matrix; its translation and scale are
        // kept when the multiplied rotation is set back.
        t3d.set(hldMtx);
        Quat4d qt = new Quat4d();
        t3d.get(qt);
        qt.mul(qX);
        t3d.setRotation(qt);
        objTransform.setTransform(t3d);
        
    }

    /**
     * Turns the held transform by valY radians about the parent's x axis (rotX, multiplied on the
     * left) while keeping the plot where it is. The first call after a rotateZ call, or after
     * releaseTG, takes a new snapshot, so a rotation made through the other method is kept as the
     * new base.
     */
    public void rotateY(double valY) {

        double y_factor = 0.03;

        Transform3D transformY = new Transform3D();
        transformY.rotX(valY);

        Matrix4d mat = new Matrix4d();

        if (lastCaughtBy != 'y') {
            releaseTG();
            catchTG();
            lastCaughtBy = 'y';
        }

        Transform3D currYform = new Transform3D(new Matrix4d(hldMtx));
        currYform.get(mat);
        // Zeroing the translation before the multiply makes the plot spin about its own position
        // instead of orbiting the parent origin.
        currYform.setTranslation(new Vector3d(0.0, 0.0, 0.0));

        currYform.mul(transformY, currYform);

        // mat was read before the translation was zeroed, so m03, m13 and m23 still hold the
        // original position.
        Vector3d translation = new Vector3d(mat.m03, mat.m13, mat.m23);
        currYform.setTranslation(translation);

        objTransform.setTransform(currYform);
        
    }

    /**
     * Works like rotateY, but turns by valZ radians about the parent's y axis (rotY), and the
     * first call after rotateY or releaseTG retakes the snapshot.
     */
    public void rotateZ(double valZ) {

        double z_factor = 0.03;

        Transform3D transformZ = new Transform3D();
        transformZ.rotY(valZ);

        Matrix4d mat = new Matrix4d();

        if (lastCaughtBy != 'z') {
            releaseTG();
            catchTG();
            lastCaughtBy = 'z';
        }

        Transform3D currZform = new Transform3D(new Matrix4d(hldMtx));
        currZform.get(mat);
        currZform.setTranslation(new Vector3d(0.0, 0.0, 0.0));

        currZform.mul(transformZ, currZform);

        Vector3d translation = new Vector3d(mat.m03, mat.m13, mat.m23);
        currZform.setTranslation(translation);

        objTransform.setTransform(currZform);
    }

    /**
     * Copies the live transform, row-major, into hldMtx; Zoom, rotateX, rotateY, rotateZ and
     * getHldMtx call it when no snapshot exists.
     */
    public void catchTG() {

        Transform3D tmp;
        hldMtx = new double[16];
        tmp = new Transform3D();
        objTransform.getTransform(tmp);
        tmp.get(hldMtx);
        t3dtmp = new Transform3D(hldMtx);
    }

    /**
     * Copies the live transform into origMtx, which releaseTG leaves in place.
     */
    public void catchOM() {

        origMtx = new double[16];
        Transform3D tmp = new Transform3D();
        objTransform.getTransform(tmp);
        tmp.get(origMtx);
    }

    /**
     * Drops the snapshot so the next relative call starts from the live transform, and clears
     * lastCaughtBy so rotateY and rotateZ retake it.
     */
    public void releaseTG() {
        hldMtx = null;
        lastCaughtBy = ' ';
    }
    
    /**
     * Returns a new matrix built from the snapshot values, so changing it leaves hldMtx as it was.
     */
    public Matrix4d getHldMtx() {
		if (hldMtx == null) {
			catchTG();
		}
		return new Matrix4d(hldMtx);
	}

    public Matrix4d getOrigMtx() {
        if (origMtx == null) {
            catchOM();
        }
        return new Matrix4d(origMtx);
    }

    /**
     * Returns the array itself, so changes made by the caller change origMtx too.
     */
    public double[] getOM() {
        if (origMtx == null) {
            catchOM();
        }
        return origMtx;
    }

    public void setOM(double[] m) {
        origMtx = m;
    }

    /**
     * Reads the live transform with scale forced to 1 and returns the angle that rotate2 puts in
     * zVal, as whole degrees in 0 to 359: dividing -m01 and m00 by D = cos x leaves sin z and cos
     * z for atan2. For example a 30° turn about z reads back as 30, and -30° as 330. When D is
     * under 0.005 in size, the angle comes from m10 and m11 instead.
     */
    public int getZRotation() {
    	
		Matrix4d mat = new Matrix4d();
		Transform3D t3d = new Transform3D();
		objTransform.getTransform(t3d);
		t3d.setScale(1.0); // the rotation alone, without the size scale setSize adds
		t3d.get(mat);

		double angle_x;
		double angle_y;
		double angle_z;

		// m02 holds sin x in the matrix rotate2 builds, and asin keeps the angle between -90° and
		// 90°, so D is never negative.
		angle_y = Math.asin(mat.m02);
		double D = Math.cos(angle_y);
		angle_y *= ROT_CONV;

		double angle_XRad = 0;
		double tr_x;
		double tr_y;
		if (Math.abs(D) > 0.005) { // Gimbal lock?
			tr_x = +mat.m22 / D;
			tr_y = -mat.m12 / D;
			tr_x = +mat.m00 / D;
			tr_y = -mat.m01 / D;
			angle_XRad = Math.atan2(tr_y, tr_x) * ROT_CONV;
		} else {
			angle_x = 0.0;
			tr_x = mat.m11;
			tr_y = mat.m10;
			angle_XRad = Math.atan2(tr_y, tr_x) * ROT_CONV;
		}
		// atan2 stays within ±180°, so a single adjustment brings the value into 0 to 360; -30
		// becomes 330.
		if (angle_XRad < 0)
			angle_XRad += 360;
		if (angle_XRad >= 360)
			angle_XRad -= 360;
		angle_x = angle_XRad;

        return (int)Math.round(angle_x);
    }

    /**
     * Returns asin(m02) in degrees, the xVal passed to rotate2 when it lies within ±90°, wrapped
     * into 0 to 359; for example 20° reads back as 20, and -20° as 340.
     */
    public int getXRotation() {

		Matrix4d mat = new Matrix4d();
		Transform3D t3d = new Transform3D();
		objTransform.getTransform(t3d);
		t3d.setScale(1.0); // the rotation alone, without the size scale setSize adds
		t3d.get(mat);

		double angle_x;
		double angle_y;
		double angle_z;

		angle_z = Math.asin(mat.m02);
		angle_z *= ROT_CONV;

		if (angle_z < 0)
			angle_z += 360;
		if (angle_z >= 360)
			angle_z -= 360;
		angle_x = angle_z;

		return (int) Math.round(angle_x);

    	
    }

    /**
     * Recovers rotate2's yVal: -m12 and m22 divided by cos x are sin y and cos y, so atan2 gives y
     * in degrees, wrapped into 0 to 359 and rounded. When cos x is under 0.005 in size the angle
     * cannot be separated and 0 is returned.
     */
    public int getYRotation() {
		Matrix4d mat = new Matrix4d();
		Transform3D t3d = new Transform3D();
		objTransform.getTransform(t3d);
		t3d.setScale(1.0); // the rotation alone, without the size scale setSize adds
		t3d.get(mat);
		
		double angle_x;	
		double angle_y;
		double angle_z;
	   
		angle_x = Math.asin(mat.m02);
		double D = Math.cos(angle_x);
		angle_x *= ROT_CONV;

		double angle_YRad = 0;
		double tr_x;
		double tr_y;
		if (Math.abs(D) > 0.005) { // Gimbal lock?
	    	
			tr_x = +mat.m22 / D;
			tr_y = -mat.m12 / D;
			angle_YRad = Math.atan2(tr_y, tr_x) * ROT_CONV;
			
	    	tr_x = +mat.m00 / D;
			tr_y = -mat.m01 / D;
		} 
		else {
			angle_y = 0.0;			
		}
		if (angle_YRad < 0)
			angle_YRad += 360;
		if (angle_YRad >= 360)
			angle_YRad -= 360;
		angle_y = angle_YRad;
		return (int) Math.round(angle_y);
    }
    
    
    /**
     * Builds a unit quaternion from three radian angles using half-angle sines and cosines. Taken
     * alone, pitch turns about x, roll about y and yaw about z; all three zero give (0, 0, 0, 1),
     * and pitch π alone gives (1, 0, 0, 0).
     */
    private Quat4d EulerToQuat(double roll, double pitch, double yaw) {
        double ex, ey, ez; // temp half euler angles
        double cr, cp, cy, sr, sp, sy, cpcy, spsy; // temp vars in
                                                    // roll,pitch yaw
        double x, y, z, w; // and final quaternions.

        ex = (roll) / 2.0;
        ey = (pitch) / 2.0;
        ez = (yaw) / 2.0;
        cr = Math.cos(ex);
        cp = Math.cos(ey);
        cy = Math.cos(ez);
        sr = Math.sin(ex);
        sp = Math.sin(ey);
        sy = Math.sin(ez);
        cpcy = cp * cy;
        spsy = sp * sy;
        x = cr * sp * cy + sr * cp * sy;
        y = sr * cpcy - cr * spsy;
        z = cr * cp * sy - sr * sp * cy;
        w = cr * cpcy + sr * spsy;
        return new Quat4d(x, y, z, w);
    }

    /**
     * Multiplies the live rotation on the right by the quaternion from EulerToQuat, so the turn is
     * about the plot's own axes and adds up over calls; ten calls of rotate(0, 0.1, 0) turn about
     * one radian in total. Setting the pure quaternion resets the transform, so the translation
     * saved beforehand is put back.
     */
    public void rotate(double roll, double pitch, double yaw) {
        Quat4d slider = EulerToQuat(roll, pitch, yaw);

        if (hldMtx == null) {
            catchTG();
        }

        Transform3D tmp = new Transform3D();
        tmp.set(slider);

        Quat4d tempQuat = new Quat4d();
        Quat4d mainQuat = new Quat4d();
        Transform3D t3d = new Transform3D();
        objTransform.getTransform(t3d);

        Vector3f trans = new Vector3f();
        t3d.get(trans);
        t3d.get(tempQuat);
        t3d.get(mainQuat);
        tempQuat.mul(slider);
        tmp.set(tempQuat);

        double w = mainQuat.w * slider.w - mainQuat.x * slider.x - mainQuat.y * slider.y
                - mainQuat.z * slider.z;
        double x = mainQuat.w * slider.x + mainQuat.x * slider.w + mainQuat.y * slider.z
                - mainQuat.z * slider.y;
        double y = mainQuat.w * slider.y + mainQuat.y * slider.w + mainQuat.z * slider.x
                - mainQuat.x * slider.z;
        double z = mainQuat.w * slider.z + mainQuat.z * slider.w + mainQuat.x * slider.y
                - mainQuat.y * slider.x;
        tmp.set(new Quat4d(x, y, z, w));
        mainQuat = tempQuat;
        t3d.set(mainQuat);
        // t3d.set with a quaternion leaves a zero translation and a scale of 1, so the position
        // read earlier must be restored.
        t3d.setTranslation(trans);
        objTransform.setTransform(t3d);

    }

    private double GetAxisAngle(Quat4f q, Vector3d v) {
        double ret = 0;
        double temp_angle = Math.acos(q.w);
        double scale = Math.sqrt(q.x * q.x + q.y * q.y + q.z * q.z);
        if (!(temp_angle >= 0 && temp_angle <= Math.PI)) {
            System.err.println("Error!! temp_angle out of range");
        }
        if (scale == 0) {
            // angle is 0 (mod 2*pi), so any axis will do
            ret = 0;
            v = new Vector3d(0, 0, 1);
        } else {
            ret = temp_angle * 2.0;
            v = new Vector3d(q.x / scale, q.y / scale, q.z / scale);
            v.normalize();
        }
        return ret;
        }
    
    /**
     * Syncs the internal angles with the live transform, adding 90 to Y and Z to undo the -π/2
     * offsets; the identity rotation from stored angles 0, 90, 90 reads back as 0, 90, 90.
     */
    public void setInitialEuler() {
        internalXAngle = getXRotation();
        internalYAngle = getYRotation() + 90;
        internalZAngle = getZRotation() + 90;
    }

    /**
     * Writes the angles read from the matrix, without the +90 offsets, to standard error.
     */
    public void printCurrentAngles() {
        System.err.println("Current angles are X: " + getXRotation() + ", Y: " + getYRotation()
                + ", Z: " + getZRotation());
    }

    public void printAngles(Transform3D t) {
        Matrix4d mat = new Matrix4d();
        t.get(mat);

        double angle_x;
        double angle_y;
        double angle_z;

        angle_x = Math.asin(mat.m02);
        double C = Math.cos(angle_x);
        double tr_x;
        double tr_y;
        if (Math.abs(C) > 0.005) { // Gimbal lock?
            tr_x = +mat.m22 / C;
            tr_y = -mat.m12 / C;
            angle_y = Math.atan2(tr_y, tr_x) * ROT_CONV;
            tr_x = +mat.m00 / C;
            tr_y = -mat.m01 / C;
            angle_z = Math.atan2(tr_y, tr_x) * ROT_CONV;
        } else {
            angle_y = 0.0;
            tr_x = mat.m11;
            tr_y = mat.m10;
            angle_z = Math.atan2(tr_y, tr_x) * ROT_CONV;
        }
        angle_x *= ROT_CONV;

        if (angle_x < 0)
            angle_x += 360;
        if (angle_x >= 360)
            angle_x -= 360;

        if (angle_y < 0)
            angle_y += 360;
        if (angle_y >= 360)
            angle_y -= 360;

        if (angle_z < 0)
            angle_z += 360;
        if (angle_z >= 360)
            angle_z -= 360;
    }

    /**
     * Replaces the rotation of the live transform with one built from three radian angles, keeping
     * its translation; the 16 values are laid out row by row. The read-back methods invert it: m02
     * is sin x, and -m12, m22, -m01 and m00 over cos x give sin y, cos y, sin z and cos z. For
     * example x = y = 0 and z = π/2 give m00 = 0, m01 = -1, m10 = 1 and m11 = 0, a quarter turn
     * about z.
     */
    public void rotate2(double xVal, double yVal, double zVal) {

        Transform3D t3d = new Transform3D();
        objTransform.getTransform(t3d);
        Vector3f translation = new Vector3f();
        t3d.get(translation);
        double[] mat = new double[16];

        double cosY = Math.cos(yVal);
        double sinY = Math.sin(yVal);
        double cosZ = Math.cos(zVal);
        double sinZ = Math.sin(zVal);
        double cosX = Math.cos(xVal);
        double sinX = Math.sin(xVal);

        mat[0] = cosX * cosZ;
        mat[1] = -cosX * sinZ;
        mat[2] = sinX;
        mat[3] = 0.0;

        mat[4] = sinY * sinX * cosZ + cosY * sinZ;
        mat[5] = -(sinY * sinX * sinZ) + cosY * cosZ;
        mat[6] = -(sinY * cosX);
        mat[7] = 0.0;

        mat[8] = -(cosY * sinX * cosZ) + sinY * sinZ;
        mat[9] = cosY * sinX * sinZ + sinY * cosZ;
        mat[10] = cosY * cosX;
        mat[11] = 0.0;

        mat[12] = 0.0;
        mat[13] = 0.0;
        mat[14] = 0.0;
        mat[15] = 1.0;

        t3d.set(mat);
        t3d.setTranslation(translation);
        objTransform.setTransform(t3d);
    }

    /**
     * Builds the same matrix as the other rotate2 but writes it into t3d, keeping t3d's
     * translation and leaving the live group alone; createDefaultOrientation uses it before any
     * group exists.
     */
    public void rotate2(Transform3D t3d, double xVal, double yVal, double zVal) {

        Vector3f translation = new Vector3f();
        t3d.get(translation);
        double[] mat = new double[16];

        double cosY = Math.cos(yVal);
        double sinY = Math.sin(yVal);
        double cosZ = Math.cos(zVal);
        double sinZ = Math.sin(zVal);
        double cosX = Math.cos(xVal);
        double sinX = Math.sin(xVal);

        mat[0] = cosX * cosZ;
        mat[1] = -cosX * sinZ;
        mat[2] = sinX;
        mat[3] = 0.0;

        mat[4] = sinY * sinX * cosZ + cosY * sinZ;
        mat[5] = -(sinY * sinX * sinZ) + cosY * cosZ;
        mat[6] = -(sinY * cosX);
        mat[7] = 0.0;

        mat[8] = -(cosY * sinX * cosZ) + sinY * sinZ;
        mat[9] = cosY * sinX * sinZ + sinY * cosZ;
        mat[10] = cosY * cosX;
        mat[11] = 0.0;

        mat[12] = 0.0;
        mat[13] = 0.0;
        mat[14] = 0.0;
        mat[15] = 1.0;

        t3d.set(mat);
        t3d.setTranslation(translation);
    }

    /**
     * Adds the step degrees to the internal angles and rebuilds the whole rotation from them with
     * rotate2, so the result is absolute rather than a turn on top of the current matrix. If the
     * mouse rotator has marked the plot dirty, the angles are first re-read from the matrix so the
     * step starts where the mouse left off. The new angles are then reported to the applet or to
     * the window manager, as the options store decides. dirty must already be set, by init or the
     * constructor.
     */
    public void rotateStep(int xStep, int yStep, int zStep, JPlot plot) {
    	if (dirty.isDirty()) {
			internalXAngle = getXRotation();
			internalYAngle = getYRotation() + 90;
			internalZAngle = getZRotation() + 90;
			dirty.clearDirty();
    	}
    	// For example internal angles 10, 90, 90 with steps 5, 0, 0 give about 0.262, 0 and 0
    	// radians, and the stored angles become 15, 90, 90.
    	double x = ((double) getInternalXRotation() + xStep) * Math.PI / 180.0;
		double y = ((double) getInternalYRotation() + yStep) * Math.PI / 180.0 - Math.PI / 2;
		double z = ((double) getInternalZRotation() + zStep) * Math.PI / 180.0 - Math.PI / 2;

		rotate2(x, y, z);
		setInternalXRotation(internalXAngle + xStep);
		setInternalYRotation(internalYAngle + yStep);
		setInternalZRotation(internalZAngle + zStep);
		JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
		if (jos.isApplet()) {
			ja.updateRotationAngles(getInternalXRotation(), getInternalYRotation(), getInternalZRotation(), plot);
		} else {
			WindowManager wm = WindowManager.getWindowManager();
			wm.updateRotationAngles(getInternalXRotation(), getInternalYRotation(), getInternalZRotation(), plot);
		}
    }

    public int getInternalXRotation() {
        return internalXAngle;
    }

    public int getInternalYRotation() {
        return internalYAngle;
    }

    public int getInternalZRotation() {
        return internalZAngle;
    }

    /**
     * Sets all three angles without touching the transform; the next rotateStep builds its
     * rotation from them.
     */
    public void updateInternalAngles(int xVal, int yVal, int zVal) {
        internalXAngle = xVal;
        internalYAngle = yVal;
        internalZAngle = zVal;
    }

    public void setInternalXRotation(int ixa) {
        internalXAngle = ixa;
    }

    public void setInternalYRotation(int iya) {
        internalYAngle = iya;
    }

    public void setInternalZRotation(int iza) {
        internalZAngle = iza;
    }

    /**
     * X and Y user limits go to both data sets, so a secondary surface stays on the primary's
     * axes; the Y setters and setUseU follow the same pattern, and data must have been assigned by
     * the subclass first.
     */
    public void setXMinU(double f) {
        data.setXMinU(f);
        if (secData != null) {
            secData.setXMinU(f);
        }
    }

    public void setXMaxU(double f) {
        data.setXMaxU(f);
        if (secData != null) {
            secData.setXMaxU(f);
        }
    }

    public void setYMinU(double f) {
        data.setYMinU(f);
        if (secData != null) {
            secData.setYMinU(f);
        }
    }

    public void setYMaxU(double f) {
        data.setYMaxU(f);
        if (secData != null) {
            secData.setYMaxU(f);
        }
    }

    /**
     * Z limits go only to the set being plotted, secData while plotSecondaryData is true and data
     * otherwise, so each surface keeps its own Z range.
     */
    public void setZMinU(double f) {
        if (plotSecondaryData) {
            secData.setZMinU(f);
        } else {
            data.setZMinU(f);
        }
    }

    public void setZMaxU(double f) {
        if (plotSecondaryData) {
            secData.setZMaxU(f);
        } else {
            data.setZMaxU(f);
        }
    }

    public double getXMinU() {
        return data.getXMinU();
    }

    public double getXMaxU() {
        return data.getXMaxU();
    }

    public double getYMinU() {
        return data.getYMinU();
    }

    public double getYMaxU() {
        return data.getYMaxU();
    }

    /**
     * Reads from the same set that setZMinU and setZMaxU would write to.
     */
    public double getZMinU() {
        if (plotSecondaryData) {
            return secData.getZMinU();
        }
        return data.getZMinU();
    }

    public double getZMaxU() {
        if (plotSecondaryData) {
            return secData.getZMaxU();
        }
        return data.getZMaxU();
    }

    public void setUseU(boolean b) {
        data.setUseU(b);
        if (secData != null) {
            secData.setUseU(b);
        }
    }

    /**
     * A non-null set turns plotSecondaryData on and copies the primary's X and Y limits and its
     * use-limits flag into it, so both surfaces share one X/Y scale; null turns it off. Later X/Y
     * changes stay in step through the setters above.
     */
    public void setSecondaryData(J3DData j) {
        secData = j;
        if (j != null) {
            plotSecondaryData = true;

            // Data should be scaled to primary data
            secData.setXMinU(data.getXMinU());
            secData.setXMaxU(data.getXMaxU());
            secData.setYMinU(data.getYMinU());
            secData.setYMaxU(data.getYMaxU());
            secData.setUseU(data.getUseU());
        } else {
            plotSecondaryData = false;
        }
    }

    public J3DData getSecondaryData() {
        return secData;
    }

    /**
     * Turning it off also drops secData; turning it on keeps whatever secData currently holds.
     */
    public void setPlotSecondaryData(boolean b) {
        plotSecondaryData = b;
        if (!b) {
            secData = null;
        }
    }

    public boolean getPlotSecondaryData() {
        return plotSecondaryData;
    }

    /**
     * Reports the shared flag without clearing it; dirty must already be set.
     */
    public boolean isDirty() {
        return dirty.isDirty();
    }

    /**
     * Does the same sync as setInitialEuler and leaves the dirty flag as it is.
     */
    public void repopulateInternalAngles() {
        internalXAngle = getXRotation();
        internalYAngle = getYRotation() + 90;
        internalZAngle = getZRotation() + 90;
    }

    /**
     * Returns the flag object that can be passed to the second constructor so a new canvas shares
     * it.
     */
    public J3DDirty getDirty() {
        return dirty;
    }

    /**
     * Toolkit sync flushes pending drawing to the display after the canvas has painted.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Toolkit.getDefaultToolkit().sync();
    }

    public void ancestorMoved(HierarchyEvent e) {
    }

    private void computeScale() {
    }

    private void computeViewPlatformScale() {

        Transform3D t3d = new Transform3D();
        objTransform.getTransform(t3d);

        double physicalScreenWidth = getScreen3D().getPhysicalScreenWidth();
        double physicalScreenHeight = getScreen3D().getPhysicalScreenHeight();
        double screenScale = 1;
        double windowScale = 1;
        if (!getView().getCompatibilityModeEnable()) {
            switch (getView().getScreenScalePolicy()) {
            case View.SCALE_SCREEN_SIZE:
                screenScale = physicalScreenWidth;
                break;
            case View.SCALE_EXPLICIT:
                screenScale = getView().getScreenScale();
                break;
            default:
                break;
            }
            if (getView().getWindowResizePolicy() == View.VIRTUAL_WORLD) {
                System.err.println("\nWindow Width: " + getPhysicalWidth());
                System.err.println("Screen Width: " + physicalScreenWidth);
                System.err.println("Window Height: " + getPhysicalHeight());
                System.err.println("Screen Height: " + physicalScreenHeight + "\n");
                windowScale = Math.min(getPhysicalWidth() / physicalScreenWidth, getPhysicalHeight()
                        / physicalScreenHeight);
            }
        }

        double viewPlatformScale = windowScale * screenScale;
        System.err.println("The new Scale is: " + viewPlatformScale);
        t3d.setScale(viewPlatformScale);
        objTransform.setTransform(t3d);

    }

    /**
     * After resizing, multiplies the plot's scale by the ratio of the shorter side to its last
     * fitted length, so the plot keeps its size relative to the window. For example, going from
     * 807×680 to 1000×850, height is the shorter side, so the scale grows by 850/680 = 1.25. The
     * rescale runs on a new thread only when a side moved more than 20 pixels from the fitted
     * size; smaller changes leave oldWidth and oldHeight alone, so they add up until they pass 20.
     */
    public void setSize(int width, int height) {
    	int canvasHeight=getHeight();
        int canvasWidth=getWidth();
        super.setSize(width, height);
        
        Runnable r = new Runnable() {
            public void run() {
                if (objTransform != null && getHeight() != 0 && getWidth() != 0) {
                    int canvasHeight = getHeight();
                    int canvasWidth = getWidth();
                    Transform3D t3d = new Transform3D();
                    objTransform.getTransform(t3d);
                    double scale;
                    if (canvasWidth < canvasHeight) {
                    	scale = canvasWidth / oldWidth;                    	
                    } else {
                    	scale = canvasHeight / oldHeight;
                    }	                   
                    Transform3D t3dScale = new Transform3D();
                    t3dScale.setScale(scale);
                    // Multiplying on the right applies the scale in the plot's own frame, before
                    // its rotation and translation, so the position does not move.
                    t3d.mul(t3dScale);
                    objTransform.setTransform(t3d);
                    oldHeight = canvasHeight;
                    oldWidth = canvasWidth;
                }
            }
        };
        
            if(Math.abs(height-oldHeight)>20||Math.abs(width-oldWidth)>20) {
            	Thread t =new Thread(r);
            	t.start();
            }
        }


    public void setSize(Dimension d) {
        super.setSize(d);
    }

    protected void setScale(double s) {
        scale = s;
    }

    /**
     * When the canvas has a view, a nonzero pixel and physical size and a positive scale, sets the
     * plot's translation from the horizontal and vertical fields of view seen from the centre eye;
     * otherwise it starts a thread that waits for those conditions and then calls centerPlot
     * again.
     */
    public void centerPlot() {
        if (!(scale <= 0 || getView() == null || getHeight() == 0 || getWidth() == 0
                || getPhysicalHeight() == 0 || getPhysicalWidth() == 0)) {

            Transform3D t3d = new Transform3D();
            Transform3D eyeinimageplate = new Transform3D();
            Transform3D matrix = new Transform3D();

            Point3d centerEye = new Point3d();
            getCenterEyeInImagePlate(centerEye);

            double eyeZ = centerEye.z;

            double pWidth = getPhysicalWidth();
            double pHeight = getPhysicalHeight();

            
            universe.getViewingPlatform().getViewPlatformTransform().getTransform(t3d);

            Vector3d temp = new Vector3d();

            t3d.get(temp);

            // Each field of view is twice the angle from the eye to half the physical extent; a
            // width of 0.3 m seen from 0.4 m gives 2·atan(0.375), about 0.72 rad.
            double hFOV = 2.00 * Math.atan(0.5 * pWidth / eyeZ);
            double vFOV = 2.00 * Math.atan(0.5 * pHeight / eyeZ);

            double hApex = 2.7021 * hFOV - .1241;
            double vApex = -1.0088 * vFOV + 3.5095;

            universe.getViewer().getViewingPlatform().getViewPlatformTransform().getTransform(t3d);

            objTransform.getTransform(t3d);

            double side = 1.15;
            double wTrans = side / Math.tan(hFOV);
            double hTrans = side / Math.tan(vFOV);
            double translation = Math.min(hApex - wTrans, vApex - hTrans);
            Vector3d trans = new Vector3d();
            double cHeight = Math.tan(vFOV) * (vApex - translation);
            double cWidth = Math.tan(hFOV) * (hApex - translation);

            objTransform.getTransform(t3d);
            t3d.get(trans);

            double newY = cHeight - side;
            if (newY < 0) {
                System.err.println("Did not calculate correct Height");
            } else if (newY == 0) {
                trans.y = 0;
            } else {
                trans.y = -cHeight / 2 + newY;
            }

            double newX = cWidth - side;
            if (newX < 0) {
                System.err.println("Did not calculate correct Width");
            } else if (newX == 0) {
                System.err.println("newX==0");

                trans.x = 0;
            } else {
                trans.x = -cWidth / 2 + newX;
            }

            // The translation written has x from the width fit, y = -hFOV/2 and z = -1/vFOV; for
            // example a vFOV of 0.8 rad puts the plot at z = -1.25.
            trans.z = -1.0 / vFOV;
            trans.y = -hFOV / 2;
            t3d.setTranslation(trans);
            objTransform.setTransform(t3d);

        } else {
            // Wait until the canvas has a view and a size, then center
            Runnable r = new Runnable() {
                // Polls on this thread until the canvas is ready, then centers from here.
                public void run() {
                    while (scale <= 0 || getView() == null || getHeight() == 0 || getWidth() == 0
                            || getPhysicalHeight() == 0 || getPhysicalWidth() == 0) {
                    }
                    centerPlot();
                }
            };

            Thread t = new Thread(r);
            t.start();
        }
    }

    /**
     * Maps the eight corners of the normalized cube (x, y and z each ±1) through the left-eye
     * inverse projection into virtual-world space and builds six plane equations from its faces,
     * giving a polytope around what that eye sees.
     */
    public Bounds getViewBounds() {
        Vector3d dummyVec = new Vector3d();
        Vector3d vworldorigin = new Vector3d();
        Vector3d headtrackVector = new Vector3d();

        Matrix4d tMatrix = new Matrix4d();

        Point3d pointtmp = new Point3d();

        Point3d headToTracker = new Point3d();

        Point3d centerEye = new Point3d();

        Transform3D leftInverseProjection = new Transform3D();
        Transform3D rightInverseProjection = new Transform3D();

        Point4d frustumPoints[] = {
                new Point4d(),
                new Point4d(),
                new Point4d(),
                new Point4d(),
                new Point4d(),
                new Point4d(),
                new Point4d(),
                new Point4d()
        };
        frustumPoints[0].set(-1.0, -1.0, 1.0, 1.0);
        frustumPoints[1].set(-1.0, 1.0, 1.0, 1.0);
        frustumPoints[2].set(1.0, 1.0, 1.0, 1.0);
        frustumPoints[3].set(1.0, -1.0, 1.0, 1.0);
        frustumPoints[4].set(-1.0, -1.0, -1.0, 1.0);
        frustumPoints[5].set(-1.0, 1.0, -1.0, 1.0);
        frustumPoints[6].set(1.0, 1.0, -1.0, 1.0);
        frustumPoints[7].set(1.0, -1.0, -1.0, 1.0);

        getInverseVworldProjection(leftInverseProjection, rightInverseProjection);
        leftInverseProjection.get(tMatrix);

        for (int i = 0; i < frustumPoints.length; i++) {
            tMatrix.transform(frustumPoints[i]);
            // Dividing by w turns homogeneous points back into 3D ones; for example (2, 4, 6, 2)
            // gives x, y, z of 1, 2, 3.
            double w_inv = 1.0 / frustumPoints[i].w;
            frustumPoints[i].x *= w_inv;
            frustumPoints[i].y *= w_inv;
            frustumPoints[i].z *= w_inv;
        }

        Vector4d frustumPlanes[] = {
                new Vector4d(),
                new Vector4d(),
                new Vector4d(),
                new Vector4d(),
                new Vector4d(),
                new Vector4d(),
                new Vector4d(),
                new Vector4d()
        };

        // Compute the plane equations
        computePlaneEq(frustumPoints[0], frustumPoints[4], frustumPoints[5], frustumPoints[1],
                frustumPlanes[0]);
        computePlaneEq(frustumPoints[3], frustumPoints[2], frustumPoints[6], frustumPoints[7],
                frustumPlanes[1]);
        computePlaneEq(frustumPoints[1], frustumPoints[5], frustumPoints[6], frustumPoints[2],
                frustumPlanes[2]);
        computePlaneEq(frustumPoints[0], frustumPoints[3], frustumPoints[7], frustumPoints[4],
                frustumPlanes[3]);
        computePlaneEq(frustumPoints[0], frustumPoints[1], frustumPoints[2], frustumPoints[3],
                frustumPlanes[4]);
        computePlaneEq(frustumPoints[4], frustumPoints[7], frustumPoints[6], frustumPoints[5],
                frustumPlanes[5]);
        for (int x = 0; x < frustumPlanes.length; x++) {
            System.err.println("Vector " + x + " ==" + frustumPlanes[x]);
        }

        // Only the six filled planes are passed to the polytope.
        return new BoundingPolytope(Arrays.copyOf(frustumPlanes, 6));

    }

    /**
     * The normal is (p2 - p1) × (p3 - p1), normalized, and w is chosen so that p1 satisfies n·p +
     * w = 0; the point order therefore decides which side the normal faces. For example p1 at the
     * origin, p2 at (1,0,0) and p3 at (0,1,0) give normal (0,0,1) and w = 0.
     */
    private void computePlaneEq(Point4d p1, Point4d p2, Point4d p3, Point4d p4, Vector4d planeEq) {

        Vector3d tVec1 = new Vector3d();
        Vector3d tVec2 = new Vector3d();
        Vector3d tVec3 = new Vector3d();

        tVec1.x = p3.x - p1.x;
        tVec1.y = p3.y - p1.y;
        tVec1.z = p3.z - p1.z;

        tVec2.x = p2.x - p1.x;
        tVec2.y = p2.y - p1.y;
        tVec2.z = p2.z - p1.z;

        tVec3.cross(tVec2, tVec1);
        tVec3.normalize();

        planeEq.x = tVec3.x;
        planeEq.y = tVec3.y;
        planeEq.z = tVec3.z;
        planeEq.w = -(planeEq.x * p1.x + planeEq.y * p1.y + planeEq.z * p1.z);
    }

    public J3DData getData() {
        return data;
    }

    /**
     * Replaces secData with an empty J3DData rather than null, so the X/Y setters still forward to
     * it; plotSecondaryData is left as it is.
     */
    public void clearSecondaryData() {
        secData = new J3DData();
    }

    private OffScreenCanvas3D createOffScreenCanvas(Canvas3D onScreenCanvas3D) {

        // Create the GraphicsConfig for this offscreen context:
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        template.setDoubleBuffer(GraphicsConfigTemplate3D.UNNECESSARY);
        GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getBestConfiguration(template);

        // Get the Screen3D of the onscreen canvas,, its size and
        // physical size:
        Screen3D sOn = onScreenCanvas3D.getScreen3D();
        Screen3D sOff = offScreenCanvas3D.getScreen3D();
        Dimension dim = sOn.getSize();
        dim.width *= OFF_SCREEN_SCALE;
        dim.height *= OFF_SCREEN_SCALE;
        sOff.setSize(dim);
        sOff.setPhysicalScreenWidth(sOn.getPhysicalScreenWidth() * OFF_SCREEN_SCALE);
        sOff.setPhysicalScreenHeight(sOn.getPhysicalScreenHeight() * OFF_SCREEN_SCALE);
        return offScreenCanvas3D;
    }

    /**
     * Sets printscale so the canvas fits the imageable area with its aspect ratio kept, then
     * prints only if the user accepts the dialog.
     */
    public void print() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        PageFormat pf = jos.getPageFormat();

        printscale = 1.0;

        double plotwidth = getWidth();
        double plotheight = getHeight();

        double printheight = pf.getImageableHeight();
        double printwidth = pf.getImageableWidth();
        double printy = pf.getImageableY();
        double printx = pf.getImageableX();

        createImage(new Double(plotwidth).intValue(), new Double(plotheight)
                .intValue());
        // For example an 800×600 plot on a 468×648 area: 0.75 is not above 1.38, so the width
        // ratio is used and printscale becomes 468/800 = 0.585.
        if ((plotheight / plotwidth) > (printheight / printwidth)) {
            // taller
            printscale = printheight / plotheight;
        } else {
            // wider
            printscale = printwidth / plotwidth;
        }

        try {
            if (printerJob.printDialog()) {

                printerJob.setPrintable(this, pf);
                printerJob.print();
            }
        } catch (PrinterException e) {
            System.err.println("printer exception: " + e.toString());
        }
    }

    /**
     * Only page 0 exists. The origin is moved to the corner of the imageable area and scaled by
     * printscale before a fresh offscreen render of the canvas is drawn; any exception while
     * drawing is printed and the page is still reported as existing.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {

        if (pageIndex >= 1) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) g;
        try {
            g2d.translate(pf.getImageableX(), pf.getImageableY());
            g2d.scale(printscale, printscale);
            BufferedImage image = getImage(getWidth(), getHeight());
            g2d.drawImage(image, 0, 0, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Printable.PAGE_EXISTS;
    }

    /**
     * Renders the scene through a new offscreen canvas placed at this canvas's screen position and
     * attached to the same view, then converts the result to grayscale when the flag is set.
     * getLocationOnScreen requires the canvas to be showing on screen.
     */
    public BufferedImage getImage(int width, int height) {

        offScreenCanvas3D = createOffScreenCanvas();
        Point loc = getLocationOnScreen();
        offScreenCanvas3D.setOffScreenLocation(loc);

        BufferedImage bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ImageComponent2D buffer;
        buffer = new ImageComponent2D(ImageComponent2D.FORMAT_RGB, bImage);
        buffer.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);
        Dimension dim = getSize();
        dim.width *= 1;
        dim.height *= 1;
        bImage = offScreenCanvas3D.doRender(width, height);
        // Removing the offscreen canvas from the view once the frame is taken stops it from
        // rendering further frames alongside the onscreen one.
        getView().removeCanvas3D(offScreenCanvas3D);

        if (grayScale) {
            return JpenoUtilities.convertToGrayScale(bImage, width, height);
        }
        return bImage;
    }

    public boolean isGrayScale() {
        return grayScale;
    }

    /**
     * Affects only later getImage calls, including those made while printing.
     */
    public void setGrayScale(boolean export3DGrayScale) {
        this.grayScale = export3DGrayScale;

    }

    /**
     * Builds an offscreen canvas that shares this canvas's view, background colour and screen
     * size, so it renders the same scene from the same viewpoint. UNNECESSARY lets the device
     * choose a configuration with or without double buffering.
     */
    private OffScreenCanvas3D createOffScreenCanvas() {

        // Create the GraphicsConfig for this offscreen context:
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        template.setDoubleBuffer(GraphicsConfigTemplate3D.UNNECESSARY);
        GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getBestConfiguration(template);
        offScreenCanvas3D = new OffScreenCanvas3D(gc, true);
        Color3f temp = new Color3f();
        getGraphicsContext3D().getBackground().getColor(temp);
        Background back = new Background(temp);
        offScreenCanvas3D.getGraphicsContext3D().setBackground(back);
        // Get the Screen3D of the onscreen canvas,, its size and
        // physical size:
        Screen3D sOn = getScreen3D();
        Screen3D sOff = offScreenCanvas3D.getScreen3D();
        Dimension dim = sOn.getSize();
        dim.width *= 1;
        dim.height *= 1;
        // An offscreen canvas has no screen of its own, so its Screen3D pixel size and physical
        // size must be set before it renders; here they match the onscreen ones.
        sOff.setSize(dim);
        sOff.setPhysicalScreenWidth(sOn.getPhysicalScreenWidth() * 1);
        sOff.setPhysicalScreenHeight(sOn.getPhysicalScreenHeight() * 1);
        // Adding the canvas to the universe's view makes it render the same scene graph as the
        // onscreen canvas; this needs init to have created universe.
        universe.getViewer().getView().addCanvas3D(offScreenCanvas3D);
        return offScreenCanvas3D;
    }

    private void drawOffScreenBuffer() {
        BufferedImage bImage = offScreenCanvas3D.getOffScreenBuffer().getImage();
        ImageComponent2D newImageComponent = new ImageComponent2D(ImageComponent2D.FORMAT_RGBA,
                bImage);
        drawRaster.setImage(newImageComponent);
    }

    /**
     * Only rotateStep reads the new applet; the J3DMouseRotator keeps the one it was given when
     * the scene was built.
     */
    public void setJpenoApplet(JpenoApplet ja) {
        this.ja = ja;

    }

    /**
     * Reads only the translational part of the live transform, so rotation and scale do not change
     * the result.
     */
    public Vector3d getTranslation() {
        Transform3D trans = new Transform3D();
        objTransform.getTransform(trans);

        Vector3d translation = new Vector3d();
        trans.get(translation);
        return translation;
    }

    public JpenoApplet getJa() {
        return ja;
    }

    /**
     * Reapplies the stored bkColor to the graphics context without changing the stored value.
     */
    public void setBackgroundColorAgain() {
        Background newBk = new Background(new Color3f(bkColor));
        getGraphicsContext3D().setBackground(newBk);
    }

}
