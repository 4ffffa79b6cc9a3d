package com.brivazo.commanager;

/**
 * A piece of work that MGJComHandler runs on its thread.
 */
interface MGJComBaseCommand {
    void exec();
}
