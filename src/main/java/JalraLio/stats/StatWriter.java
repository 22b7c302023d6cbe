/*
 * Writes lines of text to one file opened when the object is built. If opening fails, a message is
 * printed and m_Writer stays null, so write and close then do nothing.
 */
package JalraLio.stats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class StatWriter {
    protected File m_File = null;
    protected PrintWriter m_Writer = null;
    protected final int BUFSIZE = 1024;

    public StatWriter(String fileName) {
        initWriter(fileName);
    }

    protected void initWriter(String fileName) {
        m_File = new File(fileName);
        try {
            // FileWriter(File) replaces any existing content, so each new StatWriter starts the
            // file empty.
            m_Writer = new PrintWriter(new BufferedWriter(new FileWriter(m_File), BUFSIZE));
        }
        catch(IOException e) {
            System.out.println("File open error.");
        }
    }

    public void write(String s) {
        if (m_Writer == null)
            return;    // the file could not be opened
        m_Writer.println(s);
        // Flushing after every line puts each summary on disk at once rather than when the
        // 1024-character buffer fills or the file is closed.
        m_Writer.flush();
    }

    /**
     * Closes the file.
     */
    public void close() {
        if (m_Writer != null)
            m_Writer.close();
    }
}
