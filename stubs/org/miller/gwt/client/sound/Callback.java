/*
 * Stand-in for the sound library that VSoundPlayer imports, which no registry serves here.
 */
package org.miller.gwt.client.sound;

/**
 * Code that the sound manager runs when something happens to it or to a sound.
 */
public interface Callback {

    void execute();
}
