/*
 * After the 1.0 loader builds a scene, every library_animations element is parsed into samplers
 * and channels. Sources and samplers are stored in nodeTable by id. References to them drop their
 * leading '#' to find them there. Channels are stored in channelTable by target. Each library is
 * read in three passes, sources then samplers then channels, because each pass looks up entries
 * stored by the pass before it.
 */
package com.fentaria.loaders;

import java.io.DataInputStream;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The COLLADA 1.1 loader: the 1.0 scene and geometry loading plus animations. Each load also
 * fills channelTable with the document's animation channels.
 */
public class COLLADALoader1_1 extends COLLADALoader1_0 {

    /** The channels of the last load by target, in document order. */
    public final LinkedHashMap<String, CChannel> channelTable = new LinkedHashMap<String, CChannel>();

    @Override
    public CVisualScene load(DataInputStream in) {
        // Cleared first so that channels from an earlier load never carry over into this one.
        channelTable.clear();
        CVisualScene scene = super.load(in);
        // A null scene means the base load failed, so animations are skipped and the channel table
        // stays empty.
        if (scene != null) {
            NodeList list = doc.getElementsByTagName("library_animations");
            for (int i = 0; i < list.getLength(); i++) {
                loadAnimations((Element)list.item(i));
            }
        }
        return scene;
    }

    /**
     * Reads every source first, so samplers and channels can resolve them whatever their order.
     */
    void loadAnimations(Element library) {
        processAllChildrenElements(library, "source", new ElementProcessor() {
            @Override
            public void process(Element node) {
                loadSource(node);
            }
        });
        // Each sampler is stored under its own id so the channel pass can look it up.
        processAllChildrenElements(library, "sampler", new ElementProcessor() {
            @Override
            public void process(Element node) {
                final CSampler sampler = new CSampler();
                sampler.id = node.getAttribute("id");
                processChildrenElements(node, "input", new ElementProcessor() {
                    @Override
                    public void process(Element input) {
                        // url values such as "#bone-input" lose their '#' to give the source id.
                        CSource source = (CSource)nodeTable.get(input.getAttribute("source").substring(1));
                        // Semantics other than INPUT and OUTPUT, such as INTERPOLATION, are read
                        // but ignored.
                        if (input.getAttribute("semantic").equalsIgnoreCase("INPUT"))
                            sampler.input = source;
                        else if (input.getAttribute("semantic").equalsIgnoreCase("OUTPUT"))
                            sampler.output = source;
                    }
                });
                nodeTable.put(sampler.id, sampler);
            }
        });
        processAllChildrenElements(library, "channel", new ElementProcessor() {
            @Override
            public void process(Element node) {
                CChannel channel = new CChannel();
                channel.target = node.getAttribute("target");
                // The '#' is dropped so the reference matches a sampler id stored by the sampler
                // pass.
                channel.source = (CSampler)nodeTable.get(node.getAttribute("source").substring(1));
                if (debug)
                    System.out.println("loadAnimations:channel: " + channel.target);
                // A later channel with the same target replaces the earlier one but keeps the
                // earlier one's place in iteration order.
                channelTable.put(channel.target, channel);
            }
        });
    }

    /**
     * Key times in input (seconds) and one value per key in output, for a transform 16 floats of a
     * row-major 4x4 matrix.
     */
    public static final class CSampler extends CNodeBase {
        public CSource input;
        public CSource output;
    }

    public static final class CChannel {
        /** The animated node and value, such as "hip/transform". */
        public String target;
        public CSampler source;

        /** The node part of the target: "hip/transform" gives "hip". */
        public String getShortTargetName() {
            int idx = target.indexOf('/');
            return idx == -1 ? target : target.substring(0, idx);
        }
    }
}
