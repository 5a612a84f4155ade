/*
 * Adapts a DataScript to DeployableAsset using only the shared BaseDeploy fields; neither a system
 * reference nor a fraud assessment context is taken from the script, as both getters always return
 * null.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.DataScript;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public class DeployableDataScript extends DeployableAsset<DataScript>
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public DeployableDataScript(DataScript obj)
    {
        super(obj);
    }

    @Override
    public String getSysRef()
    {
        return null;
    }

    @Override
    public FraudAssessmentContext getContext()
    {
        return null;
    }
}
