/*
 * Serves the /system REST resource: it creates, reads, updates and deletes system references and
 * metadata mappings, lists metadata elements, and refreshes a system's stored metadata. Each
 * handler builds its own Jackson ObjectMapper to parse or write JSON, calls a DAO or data-import
 * utility, and turns each failure into an HTTP status plus a CFReason code through throwException.
 * System reference handlers call SystemRefDAO without passing a connection. Mapping and element
 * handlers borrow a DBManager connection, turn auto-commit off, commit on success, and in finally
 * roll back when a failed flag is still set. Handlers that read a system's own database resolve
 * its resource_location as a JNDI DataSource name through lookupDataSource and close that
 * connection afterwards rather than returning it to the pool.
 */
package com.ibm.cf.dataimport.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.data_import.MetadataElementDAO;
import com.ibm.cf.dao.data_import.MetadataMappingDAO;
import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MappingJSONViews;
import com.ibm.cf.dao.data_import.pojo.MetadataElementLitePOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.cf.dataimport.utils.DBMetadataExtractor;
import com.ibm.cf.dataimport.utils.DBMetadataRefresher;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.annotations.InputClass;
import com.ibm.cf.rest.annotations.OutputClass;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.wink.common.http.HttpStatus;

/**
 * Root resource for /system; the class has only static fields, so per-request state lives in local
 * variables.
 */
@Path("/system")
public class SystemResource extends AbstractResource {

    /**
     * Supplied as the source class in the entering/exiting trace calls and in throwException, so
     * traces and errors name this resource.
     */
    private static final String CLS = SystemResource.class.getName();
    
    /**
     * Logger obtained under the package name; the class name is passed separately through CLS in
     * each trace call.
     */
    private static final CFMLogger
    	_logger = CFMLogger.getLogger(SystemResource.class.getPackage().getName());

    /**
     * Looks up a data source by its JNDI name. Only names of the local
     * environment (no URL scheme, or the java: scheme) are looked up.
     */
    private static DataSource lookupDataSource(InitialContext ic, String name) throws NamingException {
        // A null name skips the scheme check and goes straight to the lookup.
        if (name != null) {
            int colon = name.indexOf(':');
            int slash = name.indexOf('/');
            if (colon >= 0 && (slash < 0 || colon < slash)
                    && !"java".equalsIgnoreCase(name.substring(0, colon))) {
                // Refused names are reported as InvalidNameException, which the callers' generic
                // Exception handlers turn into a 400 response.
                throw new InvalidNameException(name);
            }
        }
        // If the bound object is not a DataSource, the cast throws ClassCastException, which also
        // reaches the caller's generic Exception handler.
        return (DataSource) ic.lookup(name);
    }

    /**
     * This interface deletes the SystemRefPOJO with a system_id of id.
     *
     * @param id system id.
     * 
     * @throws RestException if a recognized error occurs.
     */
    @DELETE
    @Path("/{id}")
    public Response deleteSystem(@PathParam("id") Long id)
    {
        // The FINER check skips the entering trace when tracing is off; the exiting trace in
        // finally runs without this check.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteSystem", id);
        }

        // A missing id is rejected with 400 before the DAO is called.
        if (null == id) {
            throwException(CLS, "deleteSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        // Id -1 is refused with 400; the reason logged for it names the default system, which
        // cannot be deleted.
        if (id == -1) {
            CFReason.DATAIMPORT_SYSTEM_CANT_DELETE_DEFAULT.log(new Object[] {}, _logger, CLS, "deleteSystem");
            throwException(CLS, "deleteSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR);
        }

        Connection connection = null;
        try {
            // The DAO is given no connection, so it obtains and releases its own.
            SystemRefDAO.deleteSystemRef(id);
        } catch (DAOInputException e) {
            CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID.log(new Object[] { id }, _logger, CLS, "deleteSystem");
            throwException(CLS, "deleteSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID, id);
        } catch (DAOException ex) {
            throwException(CLS, "deleteSystem", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            // A RestException raised inside the try is rethrown unchanged, so it keeps its own
            // status instead of reaching the generic Exception handler below.
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "deleteSystem");
            // Unexpected errors are logged with their stack trace and answered with status 400
            // carrying the INTERNAL_SERVER_ERROR reason.
            throwException(CLS, "deleteSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on success and on error, so the exiting trace is written either way.
            DBManager.returnConnection(connection);
            _logger.exiting(CLS, "deleteSystem");
        }

        return Response.ok().build();
    }

    /**
     * This interface gets a SystemRefPOJO with a system_id of id.
     *
     * @param id system id.
     * @return a JSON String representing the SystemRefPOJO.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "SystemRefPOJO", list = false)
    public String getSystem(@PathParam("id") Long id)
    {
        // Fetches one system by id and returns it as JSON, with 404 when it is unknown.
        _logger.entering(CLS, "getSystem", id);

        String result = null;
        try {

            ObjectMapper mapper = new ObjectMapper();

            // A null result means no system has this id, which is reported as 404 rather than
            // returned as the JSON literal null.
            SystemRefPOJO pojo = SystemRefDAO.getSystemRefByID(id);
            if (pojo == null) {
                CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID.log(new Object[] { id }, _logger, CLS, "getSystem");
                throwException(CLS, "getSystem", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_SYSTEM_INVALID_SYSTEM_ID, id);
            }

            result = mapper.writeValueAsString(pojo);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getSystem");
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());

        } catch (DAOException ex) {
            // DAO failures are passed on with the DAO's own reason and arguments, always with
            // status 400.
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), ex.getReason(), ex.getArgs());

        } catch (RestException r) {
            // A RestException raised inside the try, such as the 404 above, passes through with
            // its status intact.
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getSystem");
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "getSystem", result);
        return result;
    }

    /**
     * This interface gets a list of all the system ref POJOs matching the input stereotype.
     *
     * @param stereotype filter results to only systems matching this stereotype.
     * @return a JSON String representing a list of SystemRefPOJOs.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "SystemRefPOJO", list = true)
    public String getSystem(@QueryParam("systemType") String stereotype)
    {
        // Answers GET /system with no path segment, as opposed to the id overload.
        _logger.entering(CLS, "getSystem", stereotype);

        String result = null;
        try {

            // Without the systemType query parameter every system is listed.
            List<SystemRefPOJO> resultList = SystemRefDAO.getSystemRefByStereotype(stereotype);
            // The list from the DAO is written as a JSON array, so an empty list becomes "[]".
            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(resultList);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getSystem");
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOException e) {
            // No RestException handler is needed here because nothing inside the try raises one.
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getSystem");
            throwException(CLS, "getSystem", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "getSystem", result);
        return result;
    }

    /**
     * This interface posts a SystemRefPOJO and saves it.
     *
     * @param request a JSON String representing a SystemRefPOJO
     * @return JSON String serialized version of the POJO after it has been saved
     * @throws RestException if a recognized error occurs.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @InputClass(value = "SystemRefPOJO")
    @OutputClass("SystemRefPOJO")
    public String postSystemRef(String request)
    {
        // Validates the posted system reference according to the kind of location it names, saves
        // it, and returns it as JSON.
        _logger.entering(CLS, "postSystemRef", request);

        String result = null;
        try {

            ObjectMapper mapper = new ObjectMapper();
            // Malformed JSON raises JsonParseException and JSON of the wrong shape raises
            // JsonMappingException; both are reported below as 400 with JSON_ERROR.
            SystemRefPOJO pojo = mapper.readValue(request, SystemRefPOJO.class);

            String resource_location = pojo.getResource_location();
            // A missing or empty resource_location is rejected with 404 and the field name
            // "resource_location" as argument.
            if(resource_location == null || resource_location.length() < 1) {
                String msg = "resource_location";
                CFReason.DATAIMPORT_SYSREF_MISSING_FIELD.log(new Object[] { 0, msg }, _logger, CLS, "postSystemRef");
                throwException(CLS, "postSystemRef", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_SYSREF_MISSING_FIELD, 0, msg);
            }
            if(resource_location.startsWith("jdbc")) {
                String die = pojo.getLocal_schema();
                if(die == null || die.length() < 1) {
                    String msg = "local_schema";
                    CFReason.DATAIMPORT_SYSREF_MISSING_FIELD.log(new Object[] { 0, msg }, _logger, CLS, "postSystemRef");
                    throwException(CLS, "postSystemRef", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_SYSREF_MISSING_FIELD, 0, msg);
                }
            } else {
            	// Any other location is treated as a server file path; java.io.File resolves a
            	// relative path against the server's working directory, and a path that does not
            	// exist is rejected with 404.
            	File f = new File(resource_location);
            	if(!f.exists()) {
            		CFReason.DATAIMPORT_METADATA_DATAFILE_NOT_FOUND.log(new Object[] { resource_location }, _logger, CLS, "postSystemRef");
            		throwException(CLS, "postSystemRef", HttpStatus.NOT_FOUND.getCode(), CFReason.DATAIMPORT_METADATA_DATAFILE_NOT_FOUND, resource_location);
            	}
            }

            // Saved before serialization, so the response shows the object as it stands after
            // saveSystemRef returns.
            SystemRefDAO.saveSystemRef(pojo);
            result = mapper.writeValueAsString(pojo);

        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postSystemRef");
            throwException(CLS, "postSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postSystemRef");
            throwException(CLS, "postSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOInputException e) {
            // Input errors from the DAO keep their own reason and become 400; other DAO failures
            // become 500.
            throwException(CLS, "postSystemRef", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (DAOException ex) {
            throwException(CLS, "postSystemRef", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "postSystemRef");
            throwException(CLS, "postSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, "postSystemRef", result);
        return result;
    }

    /**
     * This interface updates the SystemRefPOJO with a system_id of systemID.
     *
     * @param systemID the system id to update
     * @param request a JSON String representing a SystemRefPOJO
     * @throws RestException if a recognized error occurs.
     */
    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @InputClass(value = "SystemRefPOJO")
    public Response putSystemRef(@PathParam("id") Long systemID, String request)
    {
        // Replaces an existing system reference with the body, using the id from the path.
        _logger.entering(CLS, "putSystemRef", new Object[] {systemID, request});

        // A missing id is rejected with 400 before the try block.
        if (null == systemID) {
            throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        try {

            // The system whose id equals LOCAL_FEDERATION_ID cannot be updated through this call.
            if (systemID.longValue() == CFConstants.LOCAL_FEDERATION_ID.longValue())
                throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, "id");

            // The id must belong to an existing system, so this call only updates and never adds a
            // system.
            if (SystemRefDAO.getSystemRefByID(systemID) == null)
                throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, "id");

            ObjectMapper mapper = new ObjectMapper();
            SystemRefPOJO pojo = mapper.readValue(request, SystemRefPOJO.class);
            // A system_id in the body must match the path: PUT /system/5 with system_id 7 is
            // rejected, while 5 or an absent system_id is accepted.
            if (null != pojo.getSystem_id() && systemID.longValue() != pojo.getSystem_id().longValue())
                throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, "id");
            // The path id always wins, so a body without a system_id is still saved as system 5 in
            // the example above.
            pojo.setSystem_id(systemID);

            SystemRefDAO.saveSystemRef(pojo);

        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putSystemRef");
            throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putSystemRef");
            throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOInputException e) {
            throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        } catch (DAOException ex) {
            throwException(CLS, "putSystemRef", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r; }
        catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "putSystemRef");
            throwException(CLS, "putSystemRef", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        // The response has no body, so the exiting trace records null.
        _logger.exiting(CLS, "putSystemRef", null);
        return Response.ok().build();
    }

    /**
     * This interface retrieves the governance:MetadataMappings of a system.
     *
     * @param system_id only the mappings in this system are retrieved.
     * @return a JSON String representing a Collection<MetadataMappingPOJO>.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/mapping")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "MetadataMappingPOJO", list = true)
    public String getMappings(@QueryParam("system_id") Long system_id)
    {
        // Lists one system's mappings inside a read-only transaction and writes them through the
        // GetView JSON view.
        _logger.entering(CLS, "getMappings", system_id);

        // The result is preset to an empty string and stays so only if an error path returns
        // without raising.
        String result = "";
        Connection connection = null;
        // Stays true until the commit succeeds; the finally block uses it to decide whether to
        // roll back.
        boolean failed = true;

        if (null == system_id) {
            throwException(CLS, "getMappings", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "system_id");
        }

        try {
            // Auto-commit is turned off so the read runs in one transaction that is ended
            // explicitly by commit or rollback.
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            ObjectMapper mapper = new ObjectMapper();
            Collection<MetadataMappingPOJO> pojos = MetadataMappingDAO.getMetadataMappingsBySystemId(connection, system_id);
            // The commit comes before serialization, so a JSON error after this point finds failed
            // already false and causes no rollback; nothing was written in any case.
            connection.commit();
            failed = false;
            // With DEFAULT_VIEW_INCLUSION off, Jackson writes only the properties annotated for
            // GetView; properties with no view annotation are left out instead of being included
            // by default.
            mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
            result = mapper.writerWithView(MappingJSONViews.GetView.class).writeValueAsString(pojos);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getMappings");
            throwException(CLS, "getMappings", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());

        } catch (DAOException ex) {
            throwException(CLS, "getMappings", HttpStatus.BAD_REQUEST.getCode(), ex.getReason(), ex.getArgs());

        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getMappings");
            throwException(CLS, "getMappings", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                // Roll back only when the work did not finish; a SQLException from the rollback is
                // ignored so the connection is still returned below.
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            // Runs on every path, so the borrowed connection goes back to DBManager even after an
            // error.
            DBManager.returnConnection(connection);
        }

        _logger.exiting(CLS, "getMappings", result);
        return result;
    }

    /**
     * This interface retrieves a specific to governance:MDMapping.
     *
     * @param mappingID the mapping_id to retrieve.
     * 
     * @return a JSON String representing a MetadataMappingPOJO.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/mapping/{id: [1-9][0-9]*}")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass("MetadataMappingPOJO")
    public String getMapping(@PathParam("id") Long mappingID)
    {
        // Loads one mapping by id in a transaction and writes it through the GetView JSON view.
        _logger.entering(CLS, "getMapping", new Object[] {mappingID});

        String result = "";
        Connection connection = null;
        boolean failed = true;

        // The route pattern [1-9][0-9]* matches /mapping/12 but not /mapping/0 or /mapping/012, so
        // a request that reaches this method always carries a positive id.
        if (null == mappingID) {
            throwException(CLS, "getMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            ObjectMapper mapper = new ObjectMapper();
            // The mapping is read inside the same transaction that is committed just below.
            MetadataMappingPOJO pojo = MetadataMappingDAO.getMetadataMapping(connection, mappingID, false);
            connection.commit();
            failed = false;
            
            // As in getMappings, only properties annotated for GetView are written.
            mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
            result = mapper.writerWithView(MappingJSONViews.GetView.class).writeValueAsString(pojo);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getMapping");
            throwException(CLS, "getMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());

        } catch (DAOException ex) {
            throwException(CLS, "getMapping", HttpStatus.BAD_REQUEST.getCode(), ex.getReason(), ex.getArgs());

        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getMapping");
            throwException(CLS, "getMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
        }

        _logger.exiting(CLS, "getMapping", result);
        return result;
    }

    /**
     * This interface creates a new governance:MDMapping.
     *
     * @param mappingJSON A well-formed governance:MDMapping JSON
     * @return a JSON String representing a MetadataMappingPOJO.
     * @throws RestException if a recognized error occurs.
     */
    @POST
    @Path("/mapping")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @InputClass(value = "MetadataMappingPOJO")
    @OutputClass(value = "MetadataMappingPOJO")
    public String postMetadataMapping(String mappingJSON)
    {
        // Creates a mapping from the posted JSON and returns it through the GetView JSON view.
        _logger.entering(CLS, "postMetadataMapping", mappingJSON);

        String result = "";
        Connection connection = null;
        boolean failed = true;
        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            ObjectMapper mapper = new ObjectMapper();
            MetadataMappingPOJO mappingPOJO = mapper.readValue(mappingJSON, MetadataMappingPOJO.class);
            // Each element of the new mapping is marked with change type add before saving,
            // whatever change type the body gave it.
            for(MappingElementPOJO pojo : mappingPOJO.getElements()) {
                pojo.setChangeTypeEnum(MappingElementPOJO.ChangeType.add);
            }

            // The save runs on this method's connection, so it becomes permanent only through the
            // commit below.
            MetadataMappingDAO.saveMetadataMapping(connection, mappingPOJO);

            // Serialization comes before the commit, so a JSON error here leaves failed true and
            // the save is rolled back in finally.
            mapper.configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
            result = mapper.writerWithView(MappingJSONViews.GetView.class).writeValueAsString(mappingPOJO);
            connection.commit();
            failed = false;

        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postMetadataMapping");
            throwException(CLS, "postMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "postMetadataMapping");
            throwException(CLS, "postMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOException ex) {
            // DAO failures are reported as 400 with the INTERNAL_SERVER_ERROR reason, not the
            // DAO's own reason.
            throwException(CLS, "postMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "postMetadataMapping");
            throwException(CLS, "postMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
        }

        _logger.exiting(CLS, "postMetadataMapping", result);
        return result;
    }

    /**
     * This interface updates a governance:MDMapping.
     *
     * @param mapping_id The ID of the mapping to update
     * @param mappingJSON A well-formed governance:MDMapping JSON
     * @throws RestException if a recognized error occurs.
     */
    @PUT
    @Path("/mapping/{id: [1-9][0-9]*}")
    @Consumes(MediaType.APPLICATION_JSON)
    @InputClass(value = "MetadataMappingPOJO")
    public Response putMetadataMapping(@PathParam("id") Long mapping_id, String mappingJSON)
    {
        // Saves the body as the mapping named in the path, in one transaction.
        _logger.entering(CLS, "putMetadataMapping", new Object[] {mapping_id, mappingJSON});
        Connection connection = null;
        boolean failed = true;

        // The route pattern already requires a positive id; this check only guards a null value.
        if (null == mapping_id) {
            throwException(CLS, "putMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            ObjectMapper mapper = new ObjectMapper();
            MetadataMappingPOJO mappingPOJO = mapper.readValue(mappingJSON, MetadataMappingPOJO.class);
            // The path id replaces any mapping_id in the body: a body with mapping_id 9 sent to
            // /mapping/4 is saved as mapping 4, and no mismatch error is raised.
            mappingPOJO.setMapping_id(mapping_id);
            // Each element is given the same mapping id so the elements and their mapping agree.
            for(MappingElementPOJO pojo : mappingPOJO.getElements())
                pojo.setMapping_id(mappingPOJO.getMapping_id());

            // Unlike the POST, this method sets no change types on the elements before saving.
            MetadataMappingDAO.saveMetadataMapping(connection, mappingPOJO);
            connection.commit();
            failed = false;

        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putMetadataMapping");
            throwException(CLS, "putMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "putMetadataMapping");
            throwException(CLS, "putMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOException ex) {
            // DAO failures become 400 with the INTERNAL_SERVER_ERROR reason.
            throwException(CLS, "putMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "putMetadataMapping");
            throwException(CLS, "putMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
        }
        _logger.exiting(CLS, "putMetadataMapping", null);
        return Response.ok().build();
    }

    /**
     * This interface deletes a governance:MDMapping.
     *
     * @param mapping_id The ID of the mapping to delete
     * @throws RestException if a recognized error occurs.
     */
    @DELETE
    @Path("/mapping/{id: [1-9][0-9]*}")
    public Response deleteMetadataMapping(@PathParam("id") Long mapping_id)
    {
        // As in deleteSystem, the entering trace is written only when FINER is enabled.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "deleteMetadataMapping", mapping_id);
        }

        if (null == mapping_id) {
            throwException(CLS, "deleteMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        Connection connection = null;
        boolean failed = true;
        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            // The delete runs in this method's transaction and takes effect only through the
            // commit below.
            MetadataMappingDAO.deleteMetadataMapping(connection, mapping_id);
            connection.commit();
            failed = false;

        } catch (DAOException ex) {
            // Unlike the mapping PUT and POST, a DAO failure on delete is reported with status
            // 500.
            throwException(CLS, "deleteMetadataMapping", HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "deleteMetadataMapping");
            throwException(CLS, "deleteMetadataMapping", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
            // Written in finally, so the exiting trace appears on success and on error.
            _logger.exiting(CLS, "deleteMetadataMapping");
        }
        return Response.ok().build();
    }

    /**
     * This interface gets a lite version of governance:MetadataElement based of system_id
     *
     * @param SystemId filter results by system id.
     * @return a JSON String representing a lite version of governance:MetadataElement.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/metadata_element")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "MetaDataElementLitePOJO", list = true)
    public String getElements(@QueryParam("system_id") long SystemId)
    {
        // system_id is a primitive long without @DefaultValue, so under JAX-RS a request that
        // omits it arrives here as 0.
        _logger.entering(CLS, "getElements", SystemId);

        String result = "";
        Connection connection = null;
        boolean failed = true;
        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            // The lite elements of the system are read inside the transaction and committed before
            // serialization.
            Collection<MetadataElementLitePOJO> pojos = MetadataElementDAO.getLiteMetadataElementsBySystemID(connection, SystemId);
            connection.commit();
            failed = false;

            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(pojos);

        } catch (DAOException e) {
            // DAO failures become 400 with the INTERNAL_SERVER_ERROR reason.
            throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getElements");
            // JSON errors here also report INTERNAL_SERVER_ERROR, not JSON_ERROR.
            throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getElements");
            throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
        }

        _logger.exiting(CLS, "getElements", result);
        return result;
    }

    /**
     * This interface gets a lite version of governance:MetadataElements for children of element with id
     *
     * @param id get children of element with this id.
     * @return a JSON String representing a lite version of governance:MetadataElement.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/metadata_element/{id: [1-9][0-9]*}")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "MetaDataElementLitePOJO", list = false)
    public String getChildrenElements(@PathParam("id") Long id)
    {
        // Returns the lite child elements of one element; the method traces and reports errors
        // under the name "getElement".
        _logger.entering(CLS, "getElement", id);

        String result = "";
        Connection connection = null;
        boolean failed = true;
        // The route pattern already requires a positive id; this check only guards a null value.
        if (null == id) {
            throwException(CLS, "getElement", HttpStatus.BAD_REQUEST.getCode(), CFReason.MISSING_ARG, "id");
        }

        try {
            connection = DBManager.getConnection();
            connection.setAutoCommit(false);

            // Only the children of the element are returned, read in one transaction and committed
            // before serialization.
            Collection<MetadataElementLitePOJO> pojos = MetadataElementDAO.getChildrenLiteMetadataElementByID(connection, id);
            connection.commit();
            failed = false;

            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(pojos);

        } catch (DAOException e) {
            throwException(CLS, "getElement", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getElement");
            throwException(CLS, "getElement", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getElement");
            throwException(CLS, "getElement", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
            try {
                if (failed && connection != null) {
                    connection.rollback();
                }
            } catch (SQLException ignored) { }
            DBManager.returnConnection(connection);
        }

        _logger.exiting(CLS, "getElement", result);
        return result;
    }

    /**
     * This interface refreshes the metadata of a system.
     *
     * @param systemRef the system_id to refresh.
     * @param request optional JSON list of dbschema elements limiting the refresh to those schemas.
     * @throws RestException if a recognized error occurs.
     */
    @POST
    @Path("/{id}/metadata")
    @Consumes(MediaType.APPLICATION_JSON)
    @InputClass(value = "MetadataMappingPOJO")
    public Response refreshMetadata(@PathParam("id") long systemRef, String request)
    {
        // Rebuilds a system's stored metadata from its database, optionally limited to named
        // schemas, inside one transaction.
        _logger.entering(CLS, "refreshMetadata", systemRef);

        Connection connection = null;
        boolean failed = true;
        try {
            // An unknown system id is answered with 400 and INVALID_REQUEST.
            SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(systemRef);
            if(sys == null)
            	throwException(CLS, "refreshMetadata", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, "id");
            
            InitialContext ic = new InitialContext();
            DataSource ds = null;
            // The local federation system is read through a pooled DBManager connection; any other
            // system is read through the DataSource whose JNDI name is its resource_location.
            if(systemRef == CFConstants.LOCAL_FEDERATION_ID.longValue())
            	connection = DBManager.getConnection();
            else {
            	ds = lookupDataSource(ic, sys.getResource_location());
            	connection = ds.getConnection();
            }
            ObjectMapper mapper = new ObjectMapper();
            // The TypeReference keeps the element type, so Jackson builds MetadataElementLitePOJO
            // items instead of plain maps.
            TypeReference<ArrayList<MetadataElementLitePOJO>> typeRef = new TypeReference<ArrayList<MetadataElementLitePOJO>>() {};
            // Stays null when the body is absent or empty, and that null is passed to the
            // refresher as the schema list.
            ArrayList<String> schemas = null;
            // An empty JSON array "[]" is different from an empty body: it gives an empty,
            // non-null schema list.
            if(request != null && request.length() > 0) {
            	ArrayList<MetadataElementLitePOJO> schemaObjects = mapper.readValue(request, typeRef);
            	schemas = new ArrayList<String>();
            	// Each entry must have stereotype "dbschema" and a qualified_identifier; for
            	// example [{"stereotype":"dbschema","qualified_identifier":"SALES"}] gives the
            	// list ["SALES"].
            	for(MetadataElementLitePOJO pojo : schemaObjects) {
            		// An entry with any other stereotype, or with no identifier, aborts the whole
            		// request; an entry with a null stereotype throws NullPointerException, which
            		// the generic handler reports as 400.
            		if(pojo.getStereotype().equals("dbschema") && pojo.getQualified_identifier() != null)
            			schemas.add(pojo.getQualified_identifier());
            		else   // reject stereotypes other than dbschema
            			throw new DAOException(CFReason.INVALID_REQUEST, "dbschema");
            	}
            }
            // Auto-commit is turned off only after the body has been parsed, just before the
            // refresh writes anything.
            connection.setAutoCommit(false);
            // The refresh runs on this connection and is committed as a whole, or rolled back in
            // finally if it fails.
            DBMetadataRefresher.refreshMetadata(connection, systemRef, schemas);
            connection.commit();
            failed = false;

        } catch (JsonParseException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "refreshMetadata");
            throwException(CLS, "refreshMetadata", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (JsonMappingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "refreshMetadata");
            throwException(CLS, "refreshMetadata", HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, e.getLocalizedMessage());
        } catch (DAOException ex) {
            // This includes the dbschema rejection above, which reaches the client as 400 with the
            // INTERNAL_SERVER_ERROR reason.
            throwException(CLS, "refreshMetadata", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "refreshMetadata");
            throwException(CLS, "refreshMetadata", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
        	try {
        		if (failed && connection != null) 
        			connection.rollback();
            } catch (SQLException ignored) { }

        	// The connection is released the same way it was obtained: a pooled connection goes
        	// back to DBManager and a DataSource connection is closed; change both branches
        	// together.
        	if(systemRef == CFConstants.LOCAL_FEDERATION_ID.longValue())
        		DBManager.returnConnection(connection);
        	else {
            try {
            	// The connection is null when the lookup or getConnection failed, so there is
            	// nothing to close.
            	if(connection != null) 
            		connection.close();
            	}
            catch(SQLException ignored) { }
        	}
        }
        
        _logger.exiting(CLS, "refreshMetadata", null);
        return Response.ok().build();
    }

    /**
     * This interface gets a lite version of the root governance:MetadataElements of a system.
     *
     * @param system_id The system_id being read
     * @return a JSON String representing a lite Collection of MetadataElement.
     * @throws RestException if a recognized error occurs.
     */
    @GET
    @Path("/metadata_root")
    @Produces(MediaType.APPLICATION_JSON)
    @OutputClass(value = "MetaDataElementLitePOJO", list = true)
    public String getRootElements(@QueryParam("system_id") Long system_id)
    {
        // Reads a system's root metadata directly from its own database and returns it in lite
        // form; traces and errors use the name "getElements".
        _logger.entering(CLS, "getElements", system_id);

        String result = "";
        Connection connection = null;
        boolean failed = true;

        try {
            // An unknown system id is answered with 400 and INVALID_REQUEST.
            SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(system_id);
            if(sys == null)
            	throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, "system_id");
            InitialContext ic = new InitialContext();
            // Unlike refreshMetadata, there is no branch for the local federation id:
            // resource_location is always resolved as a JNDI DataSource name.
            DataSource ds = lookupDataSource(ic, sys.getResource_location());
            connection = ds.getConnection();
            // The extraction runs in a transaction on the system's own connection and is committed
            // before conversion and serialization.
            connection.setAutoCommit(false);

            // The extractor returns full MetadataElementPOJOs, which are reduced to lite objects
            // below.
            Collection<MetadataElementPOJO> pojos = DBMetadataExtractor.extractRootMetadata(system_id, connection);
            connection.commit();
            failed = false;
            
            // Each full element is copied into a new lite object, so the response lists one lite
            // entry per extracted root, in the extractor's order.
            Collection<MetadataElementLitePOJO> pojos2 = new ArrayList<MetadataElementLitePOJO>();
            for(MetadataElementPOJO pojo : pojos) {
            	MetadataElementLitePOJO lite = new MetadataElementLitePOJO();
            	lite.copy(pojo);
            	pojos2.add(lite);
            }

            ObjectMapper mapper = new ObjectMapper();
            result = mapper.writeValueAsString(pojos2);

        } catch (DAOException e) {
        	// DAO failures become 400 with the INTERNAL_SERVER_ERROR reason.
        	throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } catch (JsonProcessingException e) {
            CFReason.JSON_ERROR.log(new Object[] { e.getLocalizedMessage() }, _logger, CLS, "getElements");
            throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);

        } catch (RestException r) {
            throw r;
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "getElements");
            throwException(CLS, "getElements", HttpStatus.BAD_REQUEST.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        } finally {
        	try {
        		if (failed && connection != null) 
        			connection.rollback();
            } catch (SQLException ignored) { }
        	// The connection came from a DataSource rather than DBManager, so it is closed here
        	// instead of being returned to the pool.
        	try {
        		if (connection != null) 
        			connection.close();
            }
            catch(SQLException ignored) { }
        }

        _logger.exiting(CLS, "getElements", result);
        return result;
    }


}
