/*
 * Adapts an Analytic to DeployableAsset; the fraud assessment context comes from the wrapped
 * analytic, while getSysRef always returns null, so callers must handle a missing reference for
 * analytics.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.Analytic;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public class DeployableAnalytic extends DeployableAsset<Analytic>
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public DeployableAnalytic(Analytic obj)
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
        return obj.getContext();
    }

}
