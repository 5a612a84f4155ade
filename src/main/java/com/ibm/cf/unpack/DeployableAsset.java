/*
 * Wraps a deployable schema object and serves its shared name, description, annotation, id and
 * deployable settings through a BaseDeploy view, while each subclass supplies the system reference
 * and fraud assessment context from its own type. It also carries two numeric ids that callers
 * assign after construction and that stay 0 until set.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.iuc.schema.BaseDeploy;
import com.ibm.cf.iuc.schema.Deployable;
import com.ibm.cf.iuc.schema.FraudAssessmentContext;

public abstract class DeployableAsset<T>
{
    static public String copyrights = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Same object as obj, viewed as BaseDeploy for the shared getters.
     */
    protected BaseDeploy bObj = null;
    protected T obj;
    protected long content_deploy_id;
    protected long analysis_element_id;

    public String getName()
    {
        return bObj.getName();
    }

    public Deployable getDeployable()
    {
        return bObj.getDeployable();
    }

    public String getDescription()
    {
        return bObj.getDescription();
    }

    public String getAnnotation()
    {
        return bObj.getAnnotation();
    }

    public String getId()
    {
        return bObj.getId();
    }

    public abstract String getSysRef();

    public abstract FraudAssessmentContext getContext();

    /**
     * The asserts run only with assertions enabled; the cast still throws ClassCastException for a
     * non-BaseDeploy object, while null is accepted and makes the shared getters throw.
     */
    protected DeployableAsset(T o)
    {
        obj = o;
        assert (o != null);
        assert (o instanceof BaseDeploy);
        bObj = (BaseDeploy) o;
    }

    public T getObject()
    {
        return obj;
    }

    public long getContentDeployId()
    {
        return content_deploy_id;
    }

    public void setContentDeployId(long id)
    {
        content_deploy_id = id;
    }

    public long getAnalysisElementId()
    {
        return analysis_element_id;
    }

    public void setAnalysisElementId(long id)
    {
        analysis_element_id = id;
    }

    /**
     * Produces "<deployable type>:<name>", so the deployable and its type must be non-null.
     */
    @Override
    public String toString()
    {
        return getDeployable().getType().toString() + ":" + getName();
    }
}
