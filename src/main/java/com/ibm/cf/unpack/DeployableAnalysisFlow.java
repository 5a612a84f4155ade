/*
 * Adapts an AnalysisFlow to DeployableAsset; both the system reference and the fraud assessment
 * context are read from the wrapped flow, whereas the analytic, data script, integration flow and
 * base adapters return null for the system reference.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.AnalysisFlow;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public class DeployableAnalysisFlow extends DeployableAsset<AnalysisFlow>
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    public DeployableAnalysisFlow(AnalysisFlow obj)
    {
        super(obj);
    }

    @Override
    public String getSysRef()
    {
        return obj.getSysRef();
    }

    @Override
    public FraudAssessmentContext getContext()
    {
        return obj.getContext();
    }
}
