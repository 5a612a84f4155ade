/*
 * Turns the flat entry list of a network search request into a forest of SearchNode trees; entries
 * with an empty source id act as entities, and the other entries act as links that join a source
 * id to a target id. buildCompleteSearch first makes a single-node search for each entity that no
 * entry links to or from. It then grows a tree from each entity that starts links but is the
 * target of none, and finally from whatever is still unplaced, which covers loops that have no
 * such start. A shared usedNodes list records which entries have already been placed across these
 * steps. buildNetworkSearch may swap a link's source and target ids in place, so the request's own
 * entries are changed.
 */
package com.ibm.cf.dao.networksearch;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchRequestPOJO;
import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

public class NetworkSearchBuilder {

	public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of IBM\n\n" +
            "PID 5725-P56\n\n" +
            "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

    private static final String CLS = NetworkSearchBuilder.class.getName();
    private static final String PKG = NetworkSearchBuilder.class.getPackage().getName();
    /**
     * Records are keyed by package name, while CLS labels the entering and exiting records with
     * the class name.
     */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    public static List<SearchNode<SearchData>> buildCompleteSearch(NetworkSearchRequestPOJO request) {
		final String METHOD = "buildCompleteSearch";
		if(_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, METHOD, request);
		}
		List<SearchNode<SearchData>> searches = new ArrayList<SearchNode<SearchData>>();
		// Shared by every step below; an entry added here is not placed again by a later step.
		ArrayList<SearchNodePOJO> usedNodes = new ArrayList<SearchNodePOJO>();

		searches.addAll(getEntitySearches(request.getNetworkSearch(), usedNodes));

		searches.addAll(getLinkSearches(request.getNetworkSearch(), usedNodes));

		// This shortens the request's own list, leaving only entries that no earlier step reached,
		// such as the members of a cycle with no root.
		request.getNetworkSearch().removeAll(usedNodes);

		if(request.getNetworkSearch().size() > 0) {
			// usedNodes still holds the removed entries, and the looped step adds to it as it
			// builds each tree.
			searches.addAll(getLoopedLinkSearches(request.getNetworkSearch(), usedNodes));
		}
		if(_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, METHOD, "Returning [" + searches.size() + "] searches");
		}

		return searches;
	}

    /**
     * An entry qualifies when its source id is empty and no entry names its id as a source or a
     * target. It becomes a root SearchNode holding just that entry, and isEntitySearch reports it
     * as true because it gets no children. Each check rescans the whole list, so the loop is
     * quadratic in the list's size.
     */
    private static List<SearchNode<SearchData>> getEntitySearches(List<SearchNodePOJO> nodes, List<SearchNodePOJO> usedNodes) {
    	final String METHOD = "getEntitySearches";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, nodes);
        }

    	List<SearchNode<SearchData>> searches = new ArrayList<SearchNode<SearchData>>();

    	//check for any unlinked nodes. That is an entity search
        for (SearchNodePOJO pojo : nodes) {
            if(pojo.getSourceId().isEmpty() &&
                    getSourceLinks(pojo, nodes).isEmpty() &&
                    getTargetLinks(pojo, nodes).isEmpty()) {
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + METHOD + " Found an unlinked node [" + pojo.getId()
                            + "] adding as entity search");
                }
                //this is a root node of an entity search
                SearchData data = new SearchData(new InputData(pojo));
                searches.add(new SearchNode<SearchData>(data, true));
                usedNodes.add(pojo);
            }
        }

        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD, "Returning [" + searches.size() + "] entity searches");
        }
    	return searches;
    }

    /*
     * This function searches for roots, then extends the links until the end
     */
    private static List<SearchNode<SearchData>> getLinkSearches(List<SearchNodePOJO> nodes, List<SearchNodePOJO> usedNodes) {
        final String METHOD = "getLinkSearches";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, nodes);
        }

        List<SearchNode<SearchData>> searches = new ArrayList<SearchNode<SearchData>>();

        //find the root nodes
        for (SearchNodePOJO pojo : nodes) {
            //must be a src entity
            if(pojo.getSourceId().isEmpty()) {
                // Both lists are recomputed on each pass, so a link that an earlier tree flipped
                // toward this entry stops it being a root. For example, with A-L1->B and C-L2->B,
                // building from A flips L2 to B->C, so C is now a target and yields no second
                // search.
                List<SearchNodePOJO> targetLinks = getTargetLinks(pojo, nodes);
                List<SearchNodePOJO> sourceLinks = getSourceLinks(pojo, nodes);

                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + METHOD + " Checking node [" + pojo.getId() + "] is the source of ["
                            + sourceLinks.size() + "] links and target of [" + targetLinks.size() + "] links");
                }

                //does not have any links that it is the target of but is the source of another link
                if(targetLinks.isEmpty() && (!sourceLinks.isEmpty())) {
                    if(_logger.isLoggable(Level.FINE)) {
                        _logger.fine(CLS + "." + METHOD + " Found a root node [" + pojo.getId() + "] adding as root of network search");
                    }

                    //found the root
                    SearchNode<SearchData> node = new SearchNode<SearchData>(new SearchData(new InputData()), true);
                    // The root carries an empty InputData, and every path lives in its children,
                    // one child per link.
                    buildNetworkSearch(node, pojo, nodes, usedNodes);
                    searches.add(node);
                }
            }
        }
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD, searches);
        }
        return searches;
    }

    /**
     * Every entry still unused that is the source of a link starts its own tree. Once the first tree of a loop is built, its
     * members are in usedNodes, so each loop yields one search rather than one per member.
     */
    private static List<SearchNode<SearchData>> getLoopedLinkSearches(List<SearchNodePOJO> nodes, List<SearchNodePOJO> usedNodes) {
        final String METHOD = "getLoopedLinkSearches";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, nodes);
        }
        //have to handle all remaining links, some may be disconnected loops
        List<SearchNode<SearchData>> searches = new ArrayList<SearchNode<SearchData>>();
        //right now just start at the top and handle each node left

        for(SearchNodePOJO pojo : nodes) {
            // For example, with A-L1->B and B-L2->A nothing was a root earlier. A starts the tree
            // [A,L1,B], and from B the link L2 reaches A, which is already used, so the loop
            // closes without recursing and B is skipped on its own turn.
            if(!usedNodes.contains(pojo) && !getSourceLinks(pojo, nodes).isEmpty()) {
                SearchNode<SearchData> node = new SearchNode<SearchData>(new SearchData(new InputData()), true);
                if(_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + "." + METHOD + " Found a node in a loop [" + pojo.getId() + "] adding as root of network search");
                }
                buildNetworkSearch(node, pojo, nodes, usedNodes);
                searches.add(node);
            }
        }
        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD, searches);
        }

        return searches;
    }

    /**
     * Depth-first walk that adds one child per link leaving pojo, each holding the path [pojo,
     * link, target], and marks those three entries as used. It recurses only into a target that
     * was not yet used, which keeps cycles from being walked forever.
     */
    private static void buildNetworkSearch(SearchNode<SearchData> node, SearchNodePOJO pojo, List<SearchNodePOJO> nodes, List<SearchNodePOJO> usedNodes) {
        final String METHOD = "buildNetworkSearch";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, pojo);
        }

        //must be deterministic to add them to the search
        if(!node.isRoot) {
            //Always search from source to target. No other option
            for(SearchNodePOJO link : getTargetLinks(pojo, nodes)) {
                // On a non-root node, an incoming link whose source entry is still unplaced is
                // reversed, so it becomes outgoing and the loop below walks through it. Links from
                // entries that are already placed keep their direction.
                if(!usedNodes.contains(getNode(link.getSourceId(), nodes))) {
                    //flip the direction
                    String sourceId = link.getSourceId();
                    link.setSourceId(link.getTargetId());
                    link.setTargetId(sourceId);
                }
            }
        }

        // getSourceLinks runs after the flips above, so any link just reversed is included here.
        for(SearchNodePOJO link : getSourceLinks(pojo, nodes)) {
            SearchNodePOJO targetNode = getNode(link.getTargetId(), nodes);
            if(_logger.isLoggable(Level.FINE)) {
                _logger.fine(CLS + "." + METHOD + " Found a link [" + link.getId() + "] adding src entity [" + pojo.getId()
                        + "] and target node [" + targetNode.getId() + "]");
            }
            List<SearchNodePOJO> nodePath = Arrays.asList(pojo, link, targetNode);
            SearchNode<SearchData> childNode = node.addChild(new SearchData(new InputData(nodePath)));
            // This test comes before the marking below, so it tells whether this link is the first
            // to reach the target. Both branches mark the path as used, but only a new target is
            // walked further.
            if (!usedNodes.contains(targetNode)) {
                for (SearchNodePOJO nodeToCheck : nodePath) {
                    if (!usedNodes.contains(nodeToCheck)) {
                        usedNodes.add(nodeToCheck);
                    }
                }
                buildNetworkSearch(childNode, targetNode, nodes, usedNodes);
            }
            else {
                for (SearchNodePOJO nodeToCheck : nodePath) {
                    if (!usedNodes.contains(nodeToCheck)) {
                        usedNodes.add(nodeToCheck);
                    }
                }
            }
            //else this search has already started from this target node
        }

        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD);
        }
    }

    /**
     * Linear scan that returns the first entry with an equal id, or null when none matches.
     */
    private static SearchNodePOJO getNode(String id, List<SearchNodePOJO> nodes) {
        final String METHOD = "getNode";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, id);
        }
        for(SearchNodePOJO pojo : nodes) {
            if(pojo.getId().equals(id)) {
                if(_logger.isLoggable(Level.FINER)) {
                    _logger.exiting(CLS, METHOD, pojo);
                }
                return pojo;
            }
        }
        return null;
    }

	/**
	 * Collects the entries whose source id equals pojo's id, which are the links leaving pojo. It
	 * calls equals on each entry's source id, so every entry needs a non-null source id.
	 */
	private static List<SearchNodePOJO> getSourceLinks(SearchNodePOJO pojo, List<SearchNodePOJO> nodes) {
		final String METHOD = "getSourceLinks";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, pojo);
        }

        List<SearchNodePOJO> sourceLinks = new ArrayList<SearchNodePOJO>();
        for(SearchNodePOJO link : nodes) {
            //if it is the source of the link
            if(link.getSourceId().equals(pojo.getId())) {
                sourceLinks.add(link);
            }
        }

        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD, sourceLinks);
        }
        return sourceLinks;
	}

	/**
	 * The mirror of getSourceLinks, matching on target id, so every entry needs a non-null target
	 * id.
	 */
	private static List<SearchNodePOJO> getTargetLinks(SearchNodePOJO pojo, List<SearchNodePOJO> nodes) {
        final String METHOD = "getTargetLinks";
        if(_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, METHOD, pojo.getId());
        }

        List<SearchNodePOJO> targetLinks = new ArrayList<SearchNodePOJO>();
        for(SearchNodePOJO link : nodes) {
            //if it is the target of the link
        	if(link.getTargetId().equals(pojo.getId())) {
        		targetLinks.add(link);
        	}
        }

        if(_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, METHOD, targetLinks);
        }
        return targetLinks;
	}

}
