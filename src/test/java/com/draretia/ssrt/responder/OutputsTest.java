/*
 * Checks that a composite output hands one standalone message to both the console and a text file.
 * The test installs the composite in the static output slot of StandaloneMessage, captures
 * System.out while the message is sent, then writes the file and compares the two records. The
 * console line and the file line carry the same send time and frame. After reset on the installed
 * output, writing the file again leaves it empty.
 */
package com.draretia.ssrt.responder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.draretia.ssrt.responder.outputs.CompositeOutput;
import com.draretia.ssrt.responder.outputs.ResponderConsoleOutput;
import com.draretia.ssrt.responder.outputs.ResponderTextFileOutput;
import com.draretia.ssrt.responder.standalone_messages.IdentificationMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A library caller sends standalone messages to the console and a text file at once.
 */
class OutputsTest {

    @AfterEach
    void clearOutput() {
        // The output is static, so clearing it keeps the composite from leaking into other tests.
        StandaloneMessage.setOutput(null);
    }

    @Test
    void compositeOutputFeedsTheConsoleAndTheTextFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("frames.txt");
        ResponderTextFileOutput textOutput = new ResponderTextFileOutput(file.toString());
        // The text output is kept in its own variable because only it is told to write its file
        // afterwards.
        StandaloneMessage.setOutput(new CompositeOutput(new ResponderConsoleOutput(), textOutput));
        IdentificationMessage message = new IdentificationMessage();
        message.setIcao(0x4840D6);
        message.setCallsign("KLM1023_");

        // System.out is swapped for a buffer only around the send, so only what the send prints is
        // captured.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            message.sendResponse(1500);
        } finally {
            // Restoring in finally puts the real console back even if the send throws.
            System.setOut(console);
        }
        // The file is checked only after writeOutput, which is the call that puts the collected
        // frames on disk.
        textOutput.writeOutput();

        String frame = "8D4840D6202CC371C32CE0576098";
        // The console line starts with the time, 1500, followed by padding and the frame, so only
        // the start of the printed text is compared.
        assertTrue(printed.toString().startsWith("1500         " + frame), printed.toString());
        // The file holds one line per frame as time, a colon and the hex frame, for example
        // "1500:" plus the frame.
        assertEquals(List.of("1500:" + frame), Files.readAllLines(file));
        // Reset is called through the composite, and the empty file written next shows that it
        // reached the text output too.
        StandaloneMessage.getOutput().reset();
        textOutput.writeOutput();
        assertEquals(List.of(), Files.readAllLines(file));
    }
}
