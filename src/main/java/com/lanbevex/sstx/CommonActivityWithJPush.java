package com.lanbevex.sstx;

/**
 * The game's activity base named for JPush. No JPush library is part of this build, so it adds
 * nothing to CommonBaseActivity; local reminders come from PullService.
 */
public class CommonActivityWithJPush extends CommonBaseActivity {
}
