/*
 * Shows a small Swing window whose main method starts a JalraLioServer on the event thread, with
 * the buttons set as if Start had already been pressed and the window iconified. The Start button
 * starts a server and toggles the buttons, and Shutdown ends the whole JVM. The status button has
 * no listener and only shows state through being enabled.
 */
package JalraLio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*ServerStartMain starts Resolution Server*/

public class ServerStartMain extends JPanel implements
        ActionListener {
    /**
     * The buttons are static so the Runnable in main can reach them; createAndShowGUI must run
     * first, because it creates them.
     */
    protected static JButton m_startButton;
    protected static JButton m_statusButton;
    protected static JButton m_shutDownButton;

    public ServerStartMain() {
        //Create an icon for status button
    	ImageIcon statusButtonIcon = createImageIcon("images/TrafficCop.gif");

        //Create the buttons
        m_startButton = new JButton("Start Server");
        m_startButton.setVerticalTextPosition(AbstractButton.CENTER);
        m_startButton.setHorizontalTextPosition(AbstractButton.LEADING);
        // actionPerformed tests for the "disable" command; any other command, including Shutdown's
        // "enable", exits.
        m_startButton.setActionCommand("disable");

        m_statusButton = new JButton("Resolver Alive",
                statusButtonIcon);
        m_statusButton.setVerticalTextPosition(AbstractButton.BOTTOM);
        m_statusButton.setHorizontalTextPosition(AbstractButton.CENTER);
        m_statusButton.setEnabled(false);

        m_shutDownButton = new JButton("Shutdown");
        m_shutDownButton.setActionCommand("enable");
        m_shutDownButton.setEnabled(false);

        //Listen for actions 
        m_startButton.addActionListener(this);
        m_shutDownButton.addActionListener(this);

        //Add Components 
        add(m_startButton);
        add(m_statusButton);
        add(m_shutDownButton);
    }

    public void actionPerformed(ActionEvent e) {
        if ("disable".equals(e.getActionCommand())) {
            m_statusButton.setEnabled(true);
            m_startButton.setEnabled(false);
            m_shutDownButton.setEnabled(true);
            JalraLioServer aacServer = new JalraLioServer();
            aacServer.start();

        } else {
            m_statusButton.setEnabled(false);
            m_startButton.setEnabled(true);
            m_shutDownButton.setEnabled(false);
            // Ends the JVM, and with it every running server and controller thread.
            System.exit(0);
        }
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // The path is resolved relative to this class's package on the classpath.
        URL imgURL = ServerStartMain.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Create the GUI and show it.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("Aac Resolution Server");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the content pane.
        ServerStartMain newContentPane = new ServerStartMain();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
        frame.setState(JFrame.ICONIFIED);
    }

    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
                // Mirrors the Start branch of actionPerformed, so the Start button is disabled and
                // no second server can be launched from it.
                m_statusButton.setEnabled(true);
                m_startButton.setEnabled(false);
                m_shutDownButton.setEnabled(true);
                JalraLioServer aacServer = new JalraLioServer();
                aacServer.start();
            }
        });
    }
}
