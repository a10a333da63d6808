/*
 * Builds the ordered list of AdItem requests for a slot group, which AdLoader uses when nothing is
 * cached. Each item gets the group as first argument and a small number as second; 2, 11, 14 and
 * 15 are the numbers AdIdResolver switches on as networks. An item with 15 is added for every
 * listed group. It comes last, except in groups 28 to 32, where a 14 item follows it. A group with
 * no case yields an empty list, not null.
 */
package app.core;

import java.util.ArrayList;

public class RequestBuilder {

    public static ArrayList<AdItem> buildRequests(int group) {
        ArrayList<AdItem> plan = new ArrayList<AdItem>();

        switch (group) {
            case 1:
            case 1001:
                addDefaultSteps(plan, group);
                break;
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
                addStandardSteps(plan, group);
                break;
            case 7:
                // Group 7 starts with a second argument of 0, a number AdIdResolver has no network
                // case for.
                addIfPresent(plan, new AdItem(group, 0, 1));
                plan.add(new AdItem(group, 15, 3));
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                addAlternateSteps(plan, group);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 33:
            case 35:
            case 37:
            case 39:
            case 2004:
                addIfPresent(plan, new AdItem(group, 11, 1));
                addIfPresent(plan, new AdItem(group, 14, 3));
                plan.add(new AdItem(group, 15, 3));
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 34:
            case 36:
            case 38:
            case 40:
            case 2003:
                addIfPresent(plan, new AdItem(group, 11, 4));
                addIfPresent(plan, new AdItem(group, 14, 4));
                plan.add(new AdItem(group, 15, 3));
                break;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                addIfPresent(plan, new AdItem(group, 2, 3));
                addIfPresent(plan, new AdItem(group, 11, 2));
                plan.add(new AdItem(group, 15, 3));
                addIfPresent(plan, new AdItem(group, 14, 3));
                break;
        }
        return plan;
    }

    /**
     * Adds the same four items, in the same order, as addStandardSteps; only groups 1 and 1001 use
     * it.
     */
    private static void addDefaultSteps(ArrayList<AdItem> plan, int group) {
        addIfPresent(plan, new AdItem(group, 2, 3));
        addIfPresent(plan, new AdItem(group, 11, 1));
        addIfPresent(plan, new AdItem(group, 14, 3));
        plan.add(new AdItem(group, 15, 3));
    }

    /**
     * The null check never fires here, since buildRequests always passes the new list it created.
     */
    private static void addIfPresent(ArrayList<AdItem> target, AdItem item) {
        if (target != null) {
            target.add(item);
        }
    }

    private static void addStandardSteps(ArrayList<AdItem> plan, int group) {
        addIfPresent(plan, new AdItem(group, 2, 3));
        addIfPresent(plan, new AdItem(group, 11, 1));
        addIfPresent(plan, new AdItem(group, 14, 3));
        plan.add(new AdItem(group, 15, 3));
    }

    /**
     * Puts 11 before 2 and passes 4 as the third argument for every item except the final 15 item.
     */
    private static void addAlternateSteps(ArrayList<AdItem> plan, int group) {
        addIfPresent(plan, new AdItem(group, 11, 4));
        addIfPresent(plan, new AdItem(group, 2, 4));
        addIfPresent(plan, new AdItem(group, 14, 4));
        plan.add(new AdItem(group, 15, 3));
    }

}
