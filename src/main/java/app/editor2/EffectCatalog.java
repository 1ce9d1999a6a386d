/*
 * Supplies the fixed preset lists for the animated-effect and transition panels, and the
 * Gson-mapped shape of an effect pack. Each factory builds a new list on every call, in a fixed
 * order. Each entry pairs a constant id string and a display name with a number, a resource id
 * and, for transitions, a trailing number. Fx entries point at drawable icons, and transition
 * entries point at raw resources. The trailing transition numbers form contiguous runs. EffectPack
 * and EffectStyle carry the JSON keys uuid, name and styles, which Gson fills through the field
 * annotations.
 */
package app.editor2;

import com.velnorel.videoelements.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.editor.AnimatedEffectPanel;
import app.editor.EffectsPanel;
import com.google.gson.annotations.SerializedName;

public final class EffectCatalog {
    /**
     * Returns a raw ArrayList holding AnimatedEffectPanel.AnimatedItem entries, so callers get no
     * element type checking and must cast what they read.
     */
    public static ArrayList createFxPresets() {
        ArrayList<AnimatedEffectPanel.AnimatedItem> items = new ArrayList();
        // The "None" entry uses a color resource in place of a drawable and has the same id string
        // as the "None" transition entry.
        items.add(new AnimatedEffectPanel.AnimatedItem("cec7ab1a-68dc-4d99-b990-8b8b85b34185", "None", 1, R.color.black));
        items.add(new AnimatedEffectPanel.AnimatedItem("b69da8c9-869a-4036-b8f0-98216cd5e788", "Shaking", 1, R.drawable.fx_shaking));
        items.add(new AnimatedEffectPanel.AnimatedItem("d6d55f42-6853-4eb8-b672-22aea66f4334", "Spinning", 1, R.drawable.transition_dreamy));
        items.add(new AnimatedEffectPanel.AnimatedItem("048168c0-7a39-434e-9400-78500f9f544e", "Squeeze", 1, R.drawable.fx_squeeze));
        items.add(new AnimatedEffectPanel.AnimatedItem("69e7a8e5-c90f-44a9-8ec6-b867f3cd7eb6", "Pulse", 1, R.drawable.fx_pulse));
        items.add(new AnimatedEffectPanel.AnimatedItem("50a1ac44-d6a3-4813-9fe5-ff89f8377dc8", "Color Fade", 1, R.drawable.fx_bw));
        // From this entry on, the third argument is 2; the six entries above all use 1.
        items.add(new AnimatedEffectPanel.AnimatedItem("8ad16612-90f1-426a-b7b1-efa26c648fb0", "Fish Eye", 2, R.drawable.fx_fish));
        items.add(new AnimatedEffectPanel.AnimatedItem("24817f41-55b5-42aa-a4f5-26f7e9d73d01", "Drizzly", 2, R.drawable.fx_chromatic));
        items.add(new AnimatedEffectPanel.AnimatedItem("9dad8509-1ac1-47c6-bdac-515eb9d2cac6", "Glitch", 2, R.drawable.transition_glitch));
        return items;
    }

    /**
     * Returns a raw ArrayList of EffectsPanel.EffectItem entries in the order added. The last
     * constructor argument runs -1, 0, 1, 2, 3, 4 down the list, and equal values always sit next
     * to each other.
     */
    public static ArrayList createTransitionPresets() {
        ArrayList<EffectsPanel.EffectItem> items = new ArrayList<>();
        // Only this entry has -1 as its last argument and a color resource in place of a raw
        // resource.
        items.add(new EffectsPanel.EffectItem(
                "cec7ab1a-68dc-4d99-b990-8b8b85b34185", "None",
                1, R.color.black, -1));
        // Entries with last argument 0 run from Dissolve through Spin.
        items.add(new EffectsPanel.EffectItem(
                "205cc796-26e3-417b-8945-a0d3a555c91f", "Dissolve",
                1, R.raw.transition_dissolve, 0));
        items.add(new EffectsPanel.EffectItem(
                "b4fc743c-1c45-42a3-b055-fa01f73fd70e", "Zoom",
                1, R.raw.transition_zoom, 0));
        items.add(new EffectsPanel.EffectItem(
                "fadadb4b-0332-4a29-a2c4-61c267870a6e", "Fade",
                1, R.raw.transition_fade, 0));
        items.add(new EffectsPanel.EffectItem(
                "382ea218-6b17-47a4-a05b-0be7edfd66b1", "Dreamy",
                1, R.raw.transition_dreamy, 0));
        items.add(new EffectsPanel.EffectItem(
                "7e2167a1-7cad-49d9-bffb-b5d6157ca9db", "Blur",
                1, R.raw.transition_blur, 0));
        items.add(new EffectsPanel.EffectItem(
                "c1fd68f9-9e08-4786-93d6-6b438bb7ef8c", "Motion",
                1, R.raw.transition_motion, 0));
        items.add(new EffectsPanel.EffectItem(
                "65e73b48-3de3-4830-9373-e1c597b0710c", "Spin",
                1, R.raw.transition_spin, 0));
        // Entries with last argument 1 start here and run through Order.
        items.add(new EffectsPanel.EffectItem(
                "86512f47-594f-4726-b4b3-88b98c17c85c", "Pull Up",
                1, R.raw.transition_pullup, 1));
        items.add(new EffectsPanel.EffectItem(
                "17ee9ff1-aeaa-46f6-8333-3e5d45360ac8", "Pull Down",
                1, R.raw.transition_pulldown, 1));
        items.add(new EffectsPanel.EffectItem(
                "3dd93ca4-1a9b-441b-a54c-c49f5ef81353", "Pull Left",
                1, R.raw.transition_pullleft, 1));
        items.add(new EffectsPanel.EffectItem(
                "d1ad01c7-2f40-4a7d-9be9-1a4bffc327fc", "Pull Right",
                1, R.raw.transition_pullrught, 1));
        items.add(new EffectsPanel.EffectItem(
                "a36db438-a1b4-44c8-be91-3be6f179d0b7", "Wipe Left",
                1, R.raw.transition_wipeleft, 1));
        items.add(new EffectsPanel.EffectItem(
                "e78fed27-c05f-4381-9fa8-e4064ad5273e", "Wipe Right",
                1, R.raw.transition_wiperight, 1));
        items.add(new EffectsPanel.EffectItem(
                "a97c89c4-cec9-4116-bf25-59dbc9512156", "Wipe Top",
                1, R.raw.transition_wipeup, 1));
        items.add(new EffectsPanel.EffectItem(
                "c04de336-bd75-4eae-9690-bab7f767110c", "Wipe Bottom",
                1, R.raw.transition_wipedown, 1));
        items.add(new EffectsPanel.EffectItem(
                "7e906969-58b5-4a6a-b509-ed83a16bbd1c", "Wipe Clock",
                1, R.raw.transition_wipeclocl, 1));
        items.add(new EffectsPanel.EffectItem(
                "8df247c3-3462-4e0d-b0b6-e9054153700c", "Order",
                1, R.raw.transition_order, 1));
        // Last argument 2 covers Bounce through Ripple.
        items.add(new EffectsPanel.EffectItem(
                "2a323a2e-5ff7-4f2f-8b9e-156bc57b71f7", "Bounce",
                1, R.raw.transition_bounce, 2));
        items.add(new EffectsPanel.EffectItem(
                "57986e27-8eb3-44cd-963d-3702b685f4c5", "Cross",
                1, R.raw.transition_cross, 2));
        items.add(new EffectsPanel.EffectItem(
                "b29f33f0-afd9-4c77-b698-32d4adee75c8", "Slice",
                1, R.raw.transition_slice, 2));
        items.add(new EffectsPanel.EffectItem(
                "fa3b8f85-8095-45af-b5cd-1ee38f80d490", "FlashBack",
                1, R.raw.transition_flashback, 2));
        items.add(new EffectsPanel.EffectItem(
                "ef6fb190-44a9-449a-a14d-dff258449fa9", "Mosaic",
                1, R.raw.transition_mosaic, 2));
        items.add(new EffectsPanel.EffectItem(
                "32b2cde2-d69c-4309-90f2-2b3a2f2853b1", "Demolish",
                1, R.raw.transition_demolish, 2));
        items.add(new EffectsPanel.EffectItem(
                "49011ef1-e207-48f3-a629-52f9784d433e", "Wind",
                1, R.raw.transition_wind, 2));
        items.add(new EffectsPanel.EffectItem(
                "d779c0ce-534c-4097-ae86-029415e31026", "Ripple",
                1, R.raw.transition_ripple, 2));
        // The glitch entries share last argument 3. Glitch 1 keeps 1 as its third argument, while
        // Glitch 2 to 5 use 2, the only transitions that do.
        items.add(new EffectsPanel.EffectItem(
                "42090b01-1023-4d6e-b48f-809172747ce3", "Glitch 1",
                1, R.raw.transition_glitchsoft, 3));
        items.add(new EffectsPanel.EffectItem(
                "cd637321-a019-4365-8f2b-1a20ee953dad", "Glitch 2",
                2, R.raw.transition_glitchhorror, 3));
        items.add(new EffectsPanel.EffectItem(
                "b706d6e2-aa04-4a39-93e6-f51846aa1ad7", "Glitch 3",
                2, R.raw.transition_glitchrgb, 3));
        items.add(new EffectsPanel.EffectItem(
                "436ac843-52cf-4f4d-8221-4896bc4a16be", "Glitch 4",
                2, R.raw.transition_glitchhard, 3));
        items.add(new EffectsPanel.EffectItem(
                "827a94bd-ebdd-4f36-8eca-99f56e98fd00", "Glitch 5",
                2, R.raw.transition_glitchmain, 3));
        // Curl, Cube and Flip close the list with last argument 4.
        items.add(new EffectsPanel.EffectItem(
                "0f3f9431-baf1-4a28-b904-01a49c4d51c2", "Curl",
                1, R.raw.transition_curl, 4));
        items.add(new EffectsPanel.EffectItem(
                "7e1b6d4a-f344-4496-83f4-dd3e7bb3f0c4", "Cube",
                1, R.raw.transition_cube, 4));
        items.add(new EffectsPanel.EffectItem(
                "ea759fcf-931e-4b2e-8117-49eb87dedfff", "Flip",
                1, R.raw.transition_flip, 4));
        return items;
    }

    public static final class EffectPack implements Serializable {
        @SerializedName("uuid")
        public String uuid;
        @SerializedName("name")
        public String name;
        /**
         * Filled from the JSON array under "styles"; Gson leaves it null when the key is absent.
         */
        @SerializedName("styles")
        public List<EffectStyle> styles;


        /**
         * Each style maps only a name key.
         */
        public static final class EffectStyle {
            @SerializedName("name")
            public String name;

        }
    }
}
