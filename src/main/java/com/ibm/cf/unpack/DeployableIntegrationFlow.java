/*
 * Adapts an IntegrationFlow to DeployableAsset; getSysRef and getContext always return null, so
 * only the shared BaseDeploy fields carry data.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.FraudAssessmentContext;
import com.ibm.cf.iuc.schema.IntegrationFlow;

public class DeployableIntegrationFlow extends DeployableAsset<IntegrationFlow>
{

    public DeployableIntegrationFlow(IntegrationFlow obj)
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
