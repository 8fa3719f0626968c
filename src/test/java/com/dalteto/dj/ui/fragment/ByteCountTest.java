/*
 * Checks humanReadableByteCount in both unit systems: false steps by 1024 with KiB and MiB, true
 * steps by 1000 with kB. Values under one unit stay whole bytes, and larger ones get one decimal.
 */
package com.dalteto.dj.ui.fragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteCountTest {

    @Test
    public void sizesUnderOneUnitStayInBytesAndLargerOnesTakeAPrefix() {
        assertEquals("1023 B", FileBrowserFragment.humanReadableByteCount(1023, false));
        // 1536 / 1024 = 1.5, so the result is "1.5 KiB"; 1024 * 1024 is exactly one MiB.
        assertEquals("1.5 KiB", FileBrowserFragment.humanReadableByteCount(1536, false));
        assertEquals("1.0 MiB", FileBrowserFragment.humanReadableByteCount(1024 * 1024, false));
        assertEquals("999 B", FileBrowserFragment.humanReadableByteCount(999, true));
        // 1500 / 1000 = 1.5, and the SI prefix is a lower-case "k".
        assertEquals("1.5 kB", FileBrowserFragment.humanReadableByteCount(1500, true));
    }
}
