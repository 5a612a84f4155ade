/*
 * Wraps a plain BaseDeploy so only the shared name, description, annotation, id and deployable
 * settings are available; getSysRef and getContext always return null.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.BaseDeploy;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public class DeployableBase extends DeployableAsset<BaseDeploy>
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public DeployableBase(BaseDeploy o)
    {
        super(o);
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
