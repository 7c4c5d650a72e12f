package org.daltedor.javapeno.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.daltedor.io.FileHandler;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.calculator.CalcProfileDelegator;
import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.jpProgress;

public class JpenoUtilities {

    // Isotope-Reaction stuff
    /**
     * Retrieve the symbol from an iza.
     * @param iza the iza which identifies the relevant isotope
     * @return The nuclear symbol (e.g., "U-235") associated with the particular iza
     * @throws IOException
     */
    public static String getNuclearSymbol(int iza) throws IOException {
        // Only the low six digits of the iza are kept for the lookup, so any higher digits are
        // dropped; for example, 1092235 looks up 92235.
        int lookup = iza % MILLION;
        CrossSectionSupport css = CrossSectionSupport.getCrossSectionSupport();
        return css.symbolLookup(lookup);
    }
    
    /**
     * Retrieve the reaction name from an reaction interaction
     * @param mt the reaction number
     * @return the name (e.g. "non-elastic")
     * @throws IOException
     */
    public static String getMTName(int mt) throws IOException {
        CrossSectionSupport css = CrossSectionSupport.getCrossSectionSupport();
        return css.mtname(mt);
    }
    
    

    /**
     *
     */
    private JpenoUtilities() {
        // There shouldn't be any objects of this type, but just in case we accidentally
        // get one, we make the constructor private.
    }

    /**
     * A simple means of comparing two points to see what type of asymetry
     * (sharp change) is present.
     */
    public final static double PT_DIFF = Math.pow(10, -300);

    public final static byte ASCII_SPACE = 0x20;
    public final static byte ASCII_DEL = 0x7F;

    /**
     * Convert an image to greyscale.
     *
     * @param srcImage The image to convert
     * @param width The width of the image
     * @param height The heigh of the image
     * @return A greyscale version of the image passed in.
     */
    public static BufferedImage convertToGrayScale(BufferedImage srcImage, int width, int height) {
        // The rendering hints from the source image's graphics are reused for the conversion. The
        // width and height decide the output size and are not taken from the source image.
        Graphics2D srcG = srcImage.createGraphics();
        RenderingHints rhs = srcG.getRenderingHints();

        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        ColorConvertOp theOp = new ColorConvertOp(cs, rhs);

        // The target is TYPE_INT_RGB, so the gray result is stored as equal RGB channels without
        // alpha.
        BufferedImage ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        theOp.filter(srcImage, ret);
        return ret;
    }

    /**
     * Convert a color to perceptually-similar grayscale.
     *
     * @param srcColor Color to convert
     * @return The color converted to a perceptually-similar grayscale.
     */
    public static Color convertToGrayScale(Color srcColor) {
        // getRGBColorComponents fills only the first three slots. The fourth slot is left unread
        // by fromRGB, which takes the RGB values.
        float colorComponents[] = new float[4];
        srcColor.getRGBColorComponents(colorComponents);

        ColorSpace greySpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);

        float ret[] = greySpace.fromRGB(colorComponents);
        // Alpha is forced to 1, so any transparency in the source color is lost.
        return new Color(greySpace, ret, 1);
    }

    /**
     * Send files to this instance of JPENO from another instance of JPENO
     *
     * @param urls A list of URLs to be sent to this instance of JPENO.
     *
     * Note: the file shouldn't be found on the local directory, but rather
     * a full URL: http://myhost.example:port/file.plt
     */
    public static void sendURLs(URL[] urls) {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        try {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), jos.getSocketNumber());
            // Autoflush is on, so each println is sent at once. Closing the socket marks end of
            // stream for the receiver's readLine loop.
            PrintWriter pw = new PrintWriter(socket.getOutputStream(), true);

            for (URL url : urls) {
                pw.println(url.toString());
            }
            socket.close();  

        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Receive files to be opened via another instance of JPENO. Each line read
     * from the socket is treated as a URL; files ending in ".plt" are opened
     * as plots, all others as datafiles.
     *
     * @param socket The socket the URLs are read from.
     */
    public static void receiveURLs(Socket socket) {

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // All lines are collected before anything is opened, so the whole batch arrives before
            // any file dialog or plot appears.
            String line = in.readLine();
            Vector<String> urlsToOpen = new Vector<String>();

            while (line != null) {
                urlsToOpen.add(line);
                line = in.readLine();
            }
            FileHandler fhandler = new FileHandler();

            for (int x = 0; x < urlsToOpen.size(); x++) {
                // Only the text after the last dot is compared with "plt". With no dot,
                // lastIndexOf gives -1 and the whole line is compared.
                int lindex = urlsToOpen.get(x).lastIndexOf(".");
                if (urlsToOpen.get(x).substring(lindex + 1).equals("plt")) {
                    fhandler._openplot(new URL(urlsToOpen.get(x)));
                } else {
                    // A failure opening one datafile is reported and skipped, so the rest still
                    // open. A failure opening a plot is not caught here and ends the batch through
                    // the outer handler.
                    try {
                        fhandler._open(new URL(urlsToOpen.get(x)));
                    } catch (Exception e) {
                        displayError(e, "Error reading datafile\n");
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException ie) {
            System.out.println("uh oh in receive");
            ie.printStackTrace();
        }

    }
    
    /**
     * Set up a server socket.  In the event it fails to close, one can find and 
     * kill the PID for the application and restart it.
     * @param serverSocket The server socket to be created.
     * @param urls The URLs to be passed in through the server socket.
     */
    static public void setupServerSocket(ServerSocket serverSocket, URL[] urls) {
        // An applet never opens the listening socket and never forwards files.
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        if (jos.isApplet()) {
            return;
        }
        try {
            // Try to set up the server socket
            serverSocket = new ServerSocket(jos.getSocketNumber(), 50, InetAddress.getLoopbackAddress());
            
            // Keep a reference in the WindowManager so the server socket can be
            // closed when JPeno is closed.
            WindowManager wm = WindowManager.getWindowManager();
            // The WindowManager keeps this reference so the socket can be closed on shutdown.
            // Closing it makes accept() throw SocketException, which ends the listener thread.
            wm.setServerSocket(serverSocket);

        } catch (BindException be) {
            // If the server socket has already been set up on another JPeno instance
            // then this will be thrown; but before we simply abandoning this instance
            // of Jpeno, try to run those files passed into this instance through
            // the ongoing java process via a socket.
            if (urls != null && urls.length>0) {
                // The files given to this instance are handed to the running instance before this
                // process exits. System.exit(0) runs even when there are no files to send.
                sendURLs(urls);
            }
            System.exit(0);
        } 
        catch (IOException ie) {
                ie.printStackTrace();
        }
        
        // The parameter is reassigned above, so the caller's variable does not see the new socket.
        // Only this local copy and the WindowManager hold it.
        final ServerSocket aServerSocket = serverSocket;
        Runnable r = new Runnable() {

            public void run() {
                try {
                    while (!aServerSocket.isClosed()) {
                        // Connections are handled one at a time on this thread. The next client
                        // waits until receiveURLs finishes, because it reads until the sender
                        // closes.
                        Socket socket = aServerSocket.accept();
                        receiveURLs(socket);
                        socket.close();
                    }
                } catch (SocketException se) {
                    
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                
            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * An implementation of a Queue - for the breath first enumeration so that
     * we don't use the deprecated Stack.
     */
    private final static class Queue {

        /*
         * Head pointer to the front of the queue.
         */
        QNode head;
        /**
         * Tail pointer to the end of the queue.
         * This should be 'null' if 'this.head' is null.
         */
        QNode tail;

        /**
         * QNode is an object that contains part of the queue.
         */
        final class QNode {

            /**
             * Pointer to the next piece of the queue
             */
            public QNode next;
            /**
             * The object held in this QNode.
             */
            public Object object;

            /**
             * The constructor simply sets up the Queue.
             * @param object The object held in this QNode.
             * @param next A pointer to the next piece the Queue.
             */
            public QNode(Object object, QNode next) {
                this.next = next;
                this.object = object;
            }
        }

        /**
         * Enqueue, place a new object at the back of the queue.
         * @param anObject An Object to be placed at the back of the queue.
         */
        public void enqueue(Object anObject) {
            // An empty queue is marked by head == null. Head and tail then both point at the
            // single new node.
            if (head == null) {
                head = tail = new QNode(anObject, null);
            } else {
                tail.next = new QNode(anObject, null);
                tail = tail.next;
            }
        }

        /**
         * Remove the first object from the queue.
         * @return The first object from the queue.
         * @throws java.util.NoSuchElementException
         */
        public Object dequeue() {
            Object retval;
            QNode oldHead;

            if (head == null) {
                throw new NoSuchElementException("No more elements");
            }
            retval = head.object;
            oldHead = head;
            // When the last node is removed, tail is cleared too, so the next enqueue takes the
            // empty-queue path instead of linking onto a stale tail.
            head = head.next;
            if (head == null) {
                tail = null;
            } else {
                // The removed node is unlinked from the rest of the chain.
                oldHead.next = null;
            }
            return retval;
        }

        /**
         * Return the first object from the queue.
         * @return The first object from the queue.
         * @throws java.util.NoSuchElementException
         */
        public Object firstObject() {
            if (head == null) {
                throw new NoSuchElementException("No more elements");
            }
            return head.object;
        }

        /**
         * Check to see whether this Queue is empty.
         * @return whether the Queue is empty or not.
         */
        public boolean isEmpty() {
            return head == null;
        }
    }

    /**
     * An enumeration that is always empty. This is used when an enumeration
     * must be returned, but none is available.
     */
    public final static Enumeration<JpenoTreeItem> EMPTY_ENUMERATION = new Enumeration<JpenoTreeItem>() {

        /**
         * There shouldn't be any more elements to be enumerated through.
         * @return Always false.
         */
        public boolean hasMoreElements() {
            return false;
        }

        /**
         * Attempt to retrieve the next element in the enumeration.  We should
         * never have any elements.
         * @return The next element.
         */
        public JpenoTreeItem nextElement() {
            throw new NoSuchElementException("No more elements");
        }
    };

    /**
     * Creates an enumeration of all the nodes below a given node in the
     * breadth-first order. A node is returned only after all the nodes before
     * it at shallower levels and left of it at the same level are returned.
     */
    public final static class BreadthFirstEnumeration implements Enumeration<JpenoTreeItem> {

        /**
         * The queue holds enumerations of sibling lists rather than single nodes. Each level's
         * children are enqueued as one enumeration, which gives breadth-first order.
         */
        private Queue queue;

        /**
         * The constructor is a simple one that sets up the enumeration by
         * adding elements in the enumeration to our Queue.
         * @param root The root JpenoTreeItem that we'd like to enumerate through.
         */
        public BreadthFirstEnumeration(JpenoTreeItem root) {
            Vector<JpenoTreeItem> v = new Vector<JpenoTreeItem>(1);

            v.addElement(root);     // PENDING: don't really want a Vector.
            queue = new Queue();
            queue.enqueue(v.elements());
        }

        /**
         * Check to see whether there are any more elements that can be enumerated
         * through.
         * @return True if there are more elements and false if there are no
         * more.
         */
        public boolean hasMoreElements() {
            // This check only looks at the front enumeration. That is enough because nextElement
            // dequeues an exhausted enumeration and never enqueues an empty one.
            return (!queue.isEmpty() && ((Enumeration) queue.firstObject()).hasMoreElements());
        }

        /**
         * Retrieve the next element.
         * @return The next element or an exception if there is no more.
         */
        public JpenoTreeItem nextElement() {
            Enumeration enumer = (Enumeration) queue.firstObject();
            JpenoTreeItem node = (JpenoTreeItem) enumer.nextElement();
            Enumeration children = node.children();

            // The current enumeration is dequeued once it is exhausted, before the node's children
            // are enqueued, so those children come after every remaining node at the shallower
            // level.
            if (!enumer.hasMoreElements()) {
                queue.dequeue();
            }
            // An empty child enumeration is never enqueued, because hasMoreElements would then
            // report false while deeper nodes were still queued.
            if (children.hasMoreElements()) {
                queue.enqueue(children);
            }
            return node;
        }
    }

    /**
     * Creates an enumeration of all the nodes below a given node in a depth
     * first order. The node is returned only after all of its children are
     * returned. This is different from the DepthFirstLeafEnumeration in that
     * enumeration may consist of nodes that are not leaves.
     * @see DepthFirstLeafEnumeration
     */
    public final static class DepthFirstEnumeration implements Enumeration<JpenoTreeItem> {

        private JpenoTreeItem root;
        private Enumeration<JpenoTreeItem> subtree;
        private Enumeration<JpenoTreeItem> children;

        /**
         * The constructor - enumerates the children of the JpenoTreeItem for
         * this node, and starts with an empty enumeration for its subtree,
         * which is replaced as the children are visited.
         * @param node The node that we want enumerated.
         */
        public DepthFirstEnumeration(JpenoTreeItem node) {
            root = node;
            subtree = EMPTY_ENUMERATION;
            children = root.children();
        }

        /**
         * Check to see if there are any more elements in the enumeration.
         * @return True if there are more, false otherwise.
         */
        public boolean hasMoreElements() {
            // The root is returned last and then cleared, so this stays true until the whole
            // subtree, including the root, has been returned.
            return (root != null);
        }

        /**
         * Retrieve the next element in the enumeration.
         * @return The next element in the enumeration, or an exception if
         * there isn't one.
         */
        public JpenoTreeItem nextElement() {
            JpenoTreeItem retval = null;

            // The order is post-order. The current child's subtree is drained first, then the next
            // child starts a fresh recursive enumeration, and only when all children are used up
            // is the root itself returned.
            if (subtree.hasMoreElements()) {
                retval = subtree.nextElement();
            } else if (children.hasMoreElements()) {
                subtree = new DepthFirstEnumeration(children.nextElement());
                retval = subtree.nextElement();
            } else {
                retval = root;
                root = null;
            }
            return retval;
        }
    }

    /**
     * Creates an enumeration of the depth-first traversal of the nodes at or
     * below a given node. The node is returned only after all of the leaves in
     * its subtree are returned. This is different from DepthFirstEnumeration in
     * that this enumeration contains leaves only (and their parents along the
     * way).
     * @see DepthFirstEnumeration
     */
    public final static class DepthFirstLeafEnumeration implements Enumeration<JpenoTreeItem> {

        private JpenoTreeItem root;
        private Enumeration<JpenoTreeItem> leaves;
        private Enumeration<JpenoTreeItem> subtree;
        private Enumeration<JpenoTreeItem> branches;
        private Enumeration<JpenoTreeItem> subsubtree;

        /**
         * The constructor - enumerates the leaves and branches of the
         * JpenoTreeItem for this node, and starts with empty enumerations for
         * its subtrees, which are replaced as the nodes are visited.
         * @param node The node that we want enumerated.
         */
        public DepthFirstLeafEnumeration(JpenoTreeItem node) {
            root = node;
            leaves = root.leaves();
            subtree = EMPTY_ENUMERATION;
            branches = root.branches();
            subsubtree = EMPTY_ENUMERATION;
        }

        /**
         * Check to see if there are any more elements in the enumeration.
         * @return True if there are more, false otherwise.
         */
        public boolean hasMoreElements() {
            // Unlike the other depth-first enumerations, this treats a null root as finished only
            // when every nested enumeration is also exhausted. A non-leaf root with nothing left
            // below it reports false.
            return ((root != null && root.isLeaf())
                    || leaves.hasMoreElements() || branches.hasMoreElements()
                    || subtree.hasMoreElements() || subsubtree.hasMoreElements());
        }

        /**
         * Retrieve the next element in the enumeration.
         * @return The next element in the enumeration, or an exception if
         * there isn't one.
         */
        public JpenoTreeItem nextElement() {
            JpenoTreeItem retval = null;

            // Leaves of this node are visited before its branches. For a branch, a sub-enumeration
            // is built for it, and its first element seeds a further enumeration whose first
            // element is returned. Later calls drain subsubtree, then subtree, before moving on.
            if (subsubtree.hasMoreElements()) {
                retval = subsubtree.nextElement();
            } else if (subtree.hasMoreElements()) {
                retval = subtree.nextElement();
            } else if (leaves.hasMoreElements()) {
                subtree = new DepthFirstLeafEnumeration(leaves.nextElement());
                retval = subtree.nextElement();
            } else if (branches.hasMoreElements()) {
                subtree = new DepthFirstLeafEnumeration(branches.nextElement());
                subsubtree = new DepthFirstLeafEnumeration(subtree.nextElement());
                retval = subsubtree.nextElement();
            } else {
                retval = root;
                root = null;
            }
            return retval;
        }
    }

    /**
     * Creates an enumeration of the branches (the subtrees that are not leaves)
     * at or below a given node. The node is returned only after all of the its
     * children are returned.
     * @see DepthFirstEnumeration
     */
    public final static class DepthFirstBranchEnumeration implements Enumeration<JpenoTreeItem> {

        private JpenoTreeItem root;
        private Enumeration<JpenoTreeItem> subtree;
        private Enumeration<JpenoTreeItem> branches;

        /**
         * The constructor - enumerates the branches of the JpenoTreeItem for
         * this node, and starts with an empty enumeration for its subtree,
         * which is replaced as the branches are visited.
         * @param node The node that we want enumerated.
         */
        public DepthFirstBranchEnumeration(JpenoTreeItem node) {
            root = node;
            subtree = EMPTY_ENUMERATION;
            branches = root.branches();
        }

        /**
         * Check to see if there are any more elements in the enumeration.
         * @return True if there are more, false otherwise.
         */
        public boolean hasMoreElements() {
            return (root != null);
        }

        /**
         * Retrieve the next element in the enumeration.
         * @return The next element in the enumeration, or an exception if
         * there isn't one.
         */
        public JpenoTreeItem nextElement() {
            JpenoTreeItem retval = null;

            // Only branches are descended into, so leaves never appear. Each branch is returned
            // after all branches beneath it.
            if (subtree.hasMoreElements()) {
                retval = subtree.nextElement();
            } else if (branches.hasMoreElements()) {
                subtree = new DepthFirstBranchEnumeration(branches.nextElement());
                retval = subtree.nextElement();
            } else {
                retval = root;
                root = null;
            }
            return retval;
        }
    }
    public final static String ROOT_LABEL = "Top";
    public final static String FILE_MENU = "File";
    public final static String MRU_MENU = "Most Recently Opened Files";
    /**
     * This is the Boltzmann constant in eV per kelvin.
     */
    public final static float BOLTZMANN = 8.61734e-05F;
    public final static int MILLION = 1000000;
    public final static int THOUSAND = 1000;
    public final static String SDMIN = "Error Low";
    public final static String SDMAX = "Error High";

    /**
     * Insert node into nodes at the position that maintains the order of
     * nodes. Based on a binary search.
     *
     * @param nodes The vector into which <code>node</code> should be inserted.
     * @param node The node to be inserted.
     * @throws IllegalArgumentException If <code>nodes</code> or <code>node</code>
     * are <code>null</code>
     */
    public static void doSortedInsert(Vector<JpenoTreeItem> nodes, JpenoTreeItem node) {
        // The insertion keeps the vector's order only if it was already sorted by compareTo.
        int index = findInsertionPoint(nodes, node);
        nodes.insertElementAt(node, index);
    }

    /**
     * Find the index into nodes where node should be inserted to maintain
     * order. Based on a binary search.
     *
     * @param nodes The vector into which <code>node</code> should be inserted.
     * @param node The node to be inserted.
     * @return The index into <code>nodes</code> where <code>node</code> should
     * be added such that the order of <code>nodes</code> is maintained
     * @throws IllegalArgumentException If <code>nodes</code> or <code>node</code>
     * are <code>null</code>
     */
    public static int findInsertionPoint(Vector<JpenoTreeItem> nodes, JpenoTreeItem node) {
        if (nodes == null) {
            throw new IllegalArgumentException("Cannot insert node into null vector of nodes");
        }
        if (node == null) {
            throw new IllegalArgumentException("Cannot insert null node into vector of nodes");
        }

        // This is a binary search over a snapshot of the vector. If an equal node is found, its
        // index is returned, so the new node goes before it. Otherwise low ends at the first
        // element that compares greater. For example, with keys {1, 3, 5}, inserting 4 returns 2,
        // and inserting 6 returns 3, which appends.
        int low = 0;
        int high = nodes.size() - 1;
        int middle = -1;
        int compare = 0;

        Object array[] = nodes.toArray();

        // Regardless, the result is placed in the low index.
        while (low <= high) {
            middle = (low + high) / 2;
            compare = ((JpenoTreeItem) array[middle]).compareTo(node);

            if (compare < 0) {
                // The middle node indicates the new node goes higher, so we look
                // higher.
                low = middle + 1;
            } else if (compare > 0) {
                // The middle node indicates the new node goes lower, so we look
                // lower.
                high = middle - 1;
            } // Making it here indicates that the node compares equal to the
            // middle node, so the middle index is where we want it to go.
            else {
                return middle;
            }
        }
        // An empty vector gives high = -1, so the loop is skipped and 0 is returned.
        return low;
    }

    /**
     * A method only used when we cannot use an advanced for loop.
     *
     * @param array the Object[] array to be printed
     */
    public static void printArray(Object[] array) {
        for (int x = 0; x < array.length; x++) {
            // A null element throws NullPointerException.
            System.out.println(array[x].toString());
        }
    }

    /**
     * Display the Error Log (which is the stack trace) in a dialog box.
     * @param error The error thrown
     * @param briefErrorMessage A brief description of what might have caused the
     * error (e.g. "Error reading datafile").
     */
    static public void displayError(Throwable error, String briefErrorMessage) {
        Object[] options = {"OK", "Show Stack Trace"};
        // -1 and 0 are JOptionPane.DEFAULT_OPTION and ERROR_MESSAGE. The return value is the index
        // of the chosen button, or -1 if the dialog is closed.
        int n = JOptionPane.showOptionDialog(null, briefErrorMessage + "\n" + error, "Error Message", -1, 0, null, options, options[0]);

        // Index 1 is "Show Stack Trace". Closing the dialog or pressing OK shows nothing more.
        if (n == 1) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            error.printStackTrace(printWriter);
            StringBuffer errorBuffer = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, errorBuffer.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

        }
    }

    /**
     * This applies multipliers to energies and cross-sections
     * @param array The array of doubles we'd like to multiply.
     * @param multiplier The multiplier.
     * @return An array with each element in energy and xsec multiplied by
     * multiplier.
     */
    public static Double[] applyMultiplier(Double[] array, double multiplier) {
        // With a multiplier of 1, the same array is returned rather than a copy, so changes made
        // by the caller also affect the source.
        if (multiplier == 1d) {
            return array;
        }
        Double ret[] = new Double[array.length];

        for (int x = 0; x < ret.length; x++) {
            // Each element is unboxed, so a null entry throws NullPointerException.
            ret[x] = array[x] * multiplier;

        }
        return ret;
    }

    /**
     * This applies multipliers to energies and cross-sections
     * @param array The array of doubles we'd like to multiply.
     * @param multiplier The multiplier.
     * @return An array with each element in energy and xsec multiplied by
     * multiplier.
     */
    public static Double[] applyMultiplier(double[] array, double multiplier) {
        Double ret[] = new Double[array.length];

        for (int x = 0; x < ret.length; x++) {
            ret[x] = array[x] * multiplier;

        }
        return ret;
    }

    /**
     * This converts {@code Double} to {@code double}.
     * @param array An array of {@code Double}s 
     * @return An array of {@code double}s.
     */
    public static double[] convertToDoubleArray(Double[] array) {
        double ret[] = new double[array.length];

        for (int x = 0; x < ret.length; x++) {
            // A null element throws NullPointerException here.
            ret[x] = array[x].doubleValue();

        }
        return ret;
    }

    /**
     * A method only used when we cannot use an advanced for loop.
     *
     * @param array the double[] array to be printed
     */
    public static void printArray(double[] array) {
        for (int x = 0; x < array.length; x++) {
            System.out.println(array[x]);
        }
    }

    /**
     * Create a new MRU JMenuItem.
     * @param filePath The absolute file path of the file
     * @return The newly created MRU JMenuItem.
     */
    static public JMenuItem createMRUMenuItem(final String filePath) {
        final JMenuItem item = new JMenuItem(filePath);
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                try {

                    FileHandler fHandler = new FileHandler();

                    WindowManager wm = WindowManager.getWindowManager();
                    jpProgress jprog = wm.getJpenoProgress();
                    // Any existing progress window is disposed and removed from the WindowManager
                    // before the open starts, so a new one can take its place.
                    if (jprog != null) {
                        // Clear any leftover progress window before opening the file.
                        jprog.setVisible(false);
                        jprog.dispose();
                        jprog = null;
                        wm.setJpenoProgress(null);
                    }
                    // The path is read from the item's text when it is clicked, not from the
                    // captured filePath, so the item opens whatever its label says at that time.
                    fHandler._open(new File(item.getText()).toURI().toURL(), null);
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        });
        return item;
    }

    /**
     * It might be necessary to merge the bounds of two CalcProfiles because
     * some reactions may have sharpedges (at very specific) points while others
     * reactions may have a more smooth curve.  In this method we attempt to
     * minimize the number of sharpedge points while making sure they are all
     * there.
     * @param originalBounds The bounds of the first CalcProfile
     * @param toAdd The bounds of  the second CalcProfile
     * @return An array with elements from both originalBounds and toAdd with 
     * redundant points eliminated.
     */
    public static double[] combineBounds(double[] originalBounds, double[] toAdd) {
        // The merge takes the larger of the two current values first, so both inputs are expected
        // to be in descending order. A value found in both arrays is emitted once and both indexes
        // advance. For example, {10, 5, 1} and {8, 5} give {10, 8, 5, 1}. Duplicates within a
        // single array are kept.
        Vector<Double> ret = new Vector<Double>();
        int x = 0, y = 0;


        // If both inputs are null, an empty array is returned. If only one is null, it is treated
        // as empty, so the result is a copy of the other.
        if (originalBounds == null && toAdd == null) {
            return new double[0];
        }
        if (originalBounds == null) {
            originalBounds = new double[0];
        } else if (toAdd == null) {
            toAdd = new double[0];
        }
        while (x < originalBounds.length || y < toAdd.length) {
            double insert;

            if (x >= originalBounds.length) {
                insert = toAdd[y];
                y++;
            } else if (y >= toAdd.length) {
                insert = originalBounds[x];
                x++;
            } else if (originalBounds[x] > toAdd[y]) {
                insert = originalBounds[x];
                x++;
            } else if (toAdd[y] > originalBounds[x]) {
                insert = toAdd[y];
                y++;
            } else {
                insert = originalBounds[x];
                x++;
                y++;
            }
            if (ret.size() > 0) {
                ret.add(insert);
            } else {
                ret.add(insert);
            }
        }

        // Copy Vector into an array
        double retArray[] = new double[ret.size()];

        for (x = 0; x < ret.size(); x++) {
            retArray[x] = ret.get(x);
        }
        return retArray;
    }

    /**
     * Calculate the y-values of a CalcProfile at the given x-values.
     * @param profile The profile the y-values are taken from
     * @param xValues The x-values we're interested in calculating the y-values
     * found in {@code profile}
     * @return The y-values.
     */
    public static double[] calculateYValuesFromProfile(CalcProfile profile, double xValues[]) {
        Vector<Double> yValues = new Vector<Double>();
        CalcProfileDelegator profDel = new CalcProfileDelegator(profile);

        for (int x = 0; x < xValues.length; x++) {
            // There is one y-value per x-value, in the same order, so the result has the same
            // length as xValues.
            yValues.add(profDel.getPointAt(xValues[x]).getY());
        }

        // Copy Vector into an array
        double ret[] = new double[yValues.size()];

        for (int x = 0; x < yValues.size(); x++) {
            ret[x] = yValues.get(x);
        }
        return ret;
    }
}
