// Stands in for the case manager API: a cache of process-engine sessions (the stand-in's cases need none).
package com.ibm.casemgmt.api.context;

public class SimpleVWSessionCache {
}
