/*
 * CommandHolder hands out a distinct token for each ServiceCommand and gives each command back
 * once: getThenUnLink returns the linked command and drops the link, so a repeated token, an
 * unknown token or null all give null.
 */
package com.dalteto.dj.prime;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CommandHolderTest {

    @Test
    public void eachTokenGivesItsCommandOnce() {
        CommandHolder holder = new CommandHolder();
        ServiceCommand play = new ServiceCommand(ServiceCommand.COMMAND_PLAY, null);
        ServiceCommand pause = new ServiceCommand(ServiceCommand.COMMAND_PAUSE, null);
        String playToken = holder.requestToken(play);
        String pauseToken = holder.requestToken(pause);
        assertNotEquals(playToken, pauseToken);

        // Commands can be fetched in any order; here pause is fetched before play.
        assertSame(pause, holder.getThenUnLink(pauseToken));
        assertSame(play, holder.getThenUnLink(playToken));
        assertNull(holder.getThenUnLink(playToken));
        assertNull(holder.getThenUnLink("unknown"));
        assertNull(holder.getThenUnLink(null));
    }
}
