// Stands in for the content engine API: the AutoClassify constants.
package com.filenet.api.constants;

public enum AutoClassify { DO_NOT_AUTO_CLASSIFY }
