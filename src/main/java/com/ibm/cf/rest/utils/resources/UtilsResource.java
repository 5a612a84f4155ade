/*
 * Serves a read-only JSON endpoint at /qref that returns every queue reference from
 * QueueManagerDAO, serialized with Jackson. Failures in the lookup or the serialization go to the
 * inherited throwException with a 400 status, and entry and exit are traced through the inherited
 * _logger.
 */
package com.ibm.cf.rest.utils.resources;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.QueueManagerDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.rest.AbstractResource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.http.HttpStatus;

@Path("/")
public class UtilsResource extends AbstractResource {

  public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n" + //
                                         "\nPID 5725-P56\n" + //
                                         "\n(C) Copyright Sample Vendor Ltd. 2013, 2015  All Rights Reserved\n" + //
                                         "\nUS Government Users Restricted Rights - Use, duplication or\n" + //
                                         "disclosure restricted by GSA ADP Schedule Contract with\n" + //
                                         "Sample Vendor Ltd.\n\n";

  /**
   * Source class name passed to every trace and log call below.
   */
  private final static String CLS = UtilsResource.class.getName();

  @GET
  @Path("/qref")
  @Produces(MediaType.APPLICATION_JSON)
  public String getAllQueueReferences() {
    _logger.entering(CLS, "getAllQueueReferences", new Object[0]);
    // Starts empty so that the exit trace and the return still have a value if throwException
    // returns instead of throwing.
    String json = "";
    try {
      json = new ObjectMapper().writeValueAsString(QueueManagerDAO.getAllQueueReferences());
    } catch (JsonProcessingException e) {
      // Serialization failures are logged before being reported. DAO failures below skip this log
      // and pass on the exception's own reason and arguments.
      CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getAllQueueReferences");
      throwException(CLS, "getAllQueueReferences", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR,
                     new Object[] { e.getLocalizedMessage() });
    } catch (DAOException e) {
      throwException(CLS, "getAllQueueReferences", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
    }

    _logger.exiting(CLS, "getAllQueueReferences", json);
    return json;
  }
}
