package com.ixvovia.lonly.staer.junk.bean;

/** Node that app.core.JunkCleaner keeps for the item being cleaned; it carries no data of its own. */
public class JunkItemNode {
}
