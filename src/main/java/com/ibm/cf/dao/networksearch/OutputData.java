/*
 * Holds the result rows of one search as a set of source/target entity pairs, each entity being a
 * type, id and sysId triple. Duplicate rows collapse through Result's equals and hashCode, which
 * cover all six strings. The containsMatching methods copy the set into a list sorted by source or
 * by target and binary-search it. Only the chosen side's triple is compared, so the other side of
 * the probe is ignored.
 */
package com.ibm.cf.dao.networksearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OutputData {

	public static final String COPYRIGHT = "\n\n" +
            "Licensed Materials - Property of IBM\n\n" +
            "PID 5725-P56\n\n" +
            "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "IBM Corp.\n\n";

	/**
	 * equals, hashCode and the comparators dereference all six strings, so they must be non-null.
	 * The no-argument constructor leaves them null until they are set.
	 */
	public static class Result {
		public static class Entity {
			String type;
			String id;
			String sysId;

			public boolean equals(Object o) {
                if (o == this) {
                    return true;
                }
                if (!(o instanceof Entity)) {
                    return false;
                }
                Entity compare = (Entity) o;
				// Compares id, type and sysId of both entities and assumes none of them is null.
				if (id.equals(compare.id) && type.equals(compare.type) && sysId.equals(compare.sysId)) {
					return true;
				}
            	return false;
	        }

			public String toString() {
				return "{" + type + "," + id + "," + sysId + "}";
			}
        }

		/**
		 * Each Result creates its own src and trg, so these two references are never null.
		 */
		Entity src = new Entity();
		Entity trg = new Entity();

		public Result() {}

		public Result(String type, String id, String sysId, String trg_type, String trg_id, String trg_sysId) {
			src.type = type;
			src.id = id;
			src.sysId = sysId;
			trg.type = trg_type;
			trg.id = trg_id;
			trg.sysId = trg_sysId;
		}

		public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (!(o instanceof Result)) {
                return false;
            }
            Result compare = (Result) o;
			if ((compare.src.type.equals(src.type)) && (compare.src.id.equals(src.id))
					&& (compare.src.sysId.equals(src.sysId)) && (compare.trg.type.equals(trg.type))
					&& (compare.trg.id.equals(trg.id)) && (compare.trg.sysId.equals(trg.sysId))) {
				return true;
			}
            return false;
        }

		public int hashCode() {
	           int hash = 1;
	           // Uses the same 31-multiplier fold as String.hashCode over the six fields in order,
	           // so Results that are equal under equals also get equal hashes.
	           hash = hash * 31 + src.type.hashCode();
        	   hash = hash * 31 + src.id.hashCode();
		   hash = hash * 31 + src.sysId.hashCode();
	           hash = hash * 31 + trg.type.hashCode();
        	   hash = hash * 31 + trg.id.hashCode();
    		   hash = hash * 31 + trg.sysId.hashCode();
	           return hash;
        }


		public String toString() {
			return "{" + src.type + "," + src.id + "," + src.sysId + "," + trg.type + "," + trg.id + "," + trg.sysId  + "}";
		}
	}

	/**
	 * Orders by source type, then id, then sysId, each by String.compareTo. For example, {T,1,x}
	 * sorts before {T,2,a}: the types match, the ids differ, and sysId is never reached.
	 */
	static Comparator<Result> srcComparator = new Comparator<Result>() {
		@Override
		public int compare(Result  arg, Result arg2) {
			String result1 = arg.src.type;
			String result2 = arg2.src.type;

			if (result1.equals(result2)) {
				result1 = arg.src.id;
				result2 = arg2.src.id;
				if (result1.equals(result2)) {
					result1 = arg.src.sysId;
					result2 = arg2.src.sysId;
					return result1.compareTo(result2);
				}
				else {
					return result1.compareTo(result2);
				}
			}
			else {
				return result1.compareTo(result2);
			}
		}
	};

	/**
	 * Same three-level ordering as srcComparator, applied to the target entity.
	 */
	static Comparator<Result> trgComparator = new Comparator<Result>() {
		@Override
		public int compare(Result  arg, Result arg2) {
			String result1 = arg.trg.type;
			String result2 = arg2.trg.type;

			if (result1.equals(result2)) {
				result1 = arg.trg.id;
				result2 = arg2.trg.id;
				if (result1.equals(result2)) {
					result1 = arg.trg.sysId;
					result2 = arg2.trg.sysId;
					return result1.compareTo(result2);
				}
				else {
					return result1.compareTo(result2);
				}
			}
			else {
				return result1.compareTo(result2);
			}
		}
	};

	/**
	 * A HashSet, so iteration order is unspecified and the sorted lists below are needed for
	 * binary search.
	 */
	Set<Result> results = new HashSet<>();

	// create sort results sets
	List<Result> sourceOrderedResults;
	/**
	 * Both lists are null until the matching sort runs, and each sort rebuilds its list from
	 * results. A list can therefore lag behind results that were added after it was sorted.
	 */
	List<Result> targetOrderedResults;

	/**
	 * Re-sorts on every call, costing O(n log n) per check. It returns true when some result has
	 * the same target type, id and sysId, whatever that result's source is.
	 */
	public boolean containsMatchingTargetEntity(Result result) {
		sortResultsByTarget();
		int index = isTargetEntityInSearchResults(result);
		return (index >= 0);
	}

	/**
	 * Same as the target check, but it matches only the source triple.
	 */
	public boolean containsMatchingSourceEntity(Result result) {
		sortResultsBySource();
		int index = isSourceEntityInSearchResults(result);
		return (index >= 0);
	}

	// sort source entities in alphabetically order ordered resultSet
	public List<Result> sortResultsBySource() {
		sourceOrderedResults = new ArrayList<>(results);
		Collections.sort(sourceOrderedResults, srcComparator);
		return sourceOrderedResults;
	}

	// sort target entities in alphabetically results
	public List<Result> sortResultsByTarget() {
		targetOrderedResults = new ArrayList<>(results);
		Collections.sort(targetOrderedResults, trgComparator);
		return targetOrderedResults;
	}

	// search in ordered resultSet Set for given Entity
	private int isSourceEntityInSearchResults(Result result) {
		// Collections.binarySearch returns a non-negative index on a match and a negative
		// insertion point otherwise. It relies on the list being sorted with this same comparator,
		// which is why the callers sort first.
		return Collections.binarySearch(sourceOrderedResults, result, srcComparator);
	}

	// search in results for target Entity
	private int isTargetEntityInSearchResults(Result result) {
		return Collections.binarySearch(targetOrderedResults, result, trgComparator);
	}
}
