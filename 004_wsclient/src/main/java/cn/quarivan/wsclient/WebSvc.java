/*
 * Declares the client-side JAX-WS view of a remote SOAP service, with one abstract method per
 * operation. With no @SOAPBinding present, every operation uses the default document/literal
 * wrapped style. A runtime proxy builds the request element from the class named in
 * @RequestWrapper, sends it, and unwraps the single return child of the response wrapper into the
 * Java result. The interface keeps no state, so each call is an independent round trip and nothing
 * here fixes an order between calls. @XmlSeeAlso adds ObjectFactory to the JAXB context so the
 * wrapper types can be bound, and parameters and results use the empty namespace, so they travel
 * as unqualified arg0…argN and return elements.
 */
package cn.quarivan.wsclient;

import javax.activation.DataHandler;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://wssvr.quarivan.cn/", name = "WebSvc")
@XmlSeeAlso({ObjectFactory.class})
public interface WebSvc {

    // operationName pins the wire name to GetMultiValuesBySQL, so renaming the Java method leaves
    // the request unchanged. The one string argument goes out as arg0 inside the
    // GetMultiValuesBySQL wrapper, and the string result is read from the return child of
    // GetMultiValuesBySQLResponse.
    @WebMethod(operationName = "GetMultiValuesBySQL")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetMultiValuesBySQL", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetMultiValuesBySQL")
    @ResponseWrapper(localName = "GetMultiValuesBySQLResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetMultiValuesBySQLResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetMultiValuesBySQLRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetMultiValuesBySQLResponse")
    public java.lang.String getMultiValuesBySQL(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This operation has the same one-string-in, one-string-out shape. The runtime loads
    // GetSettingValueBySettingName and its Response class by the className given here, so those
    // classes must stay in this package under exactly these names.
    @WebMethod(operationName = "GetSettingValueBySettingName")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetSettingValueBySettingName", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetSettingValueBySettingName")
    @ResponseWrapper(localName = "GetSettingValueBySettingNameResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetSettingValueBySettingNameResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetSettingValueBySettingNameRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetSettingValueBySettingNameResponse")
    public java.lang.String getSettingValueBySettingName(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The result is typed as a String, so whatever the service puts in return reaches the caller
    // as text. Of the operations in this interface, downloadBinary is the one whose result is
    // typed as bytes.
    @WebMethod(operationName = "DownloadServerFile")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "DownloadServerFile", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.DownloadServerFile")
    @ResponseWrapper(localName = "DownloadServerFileResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.DownloadServerFileResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/DownloadServerFileRequest", output = "http://wssvr.quarivan.cn/WebSvc/DownloadServerFileResponse")
    public java.lang.String downloadServerFile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The input and output URIs in @Action are the values that a WS-Addressing-enabled runtime
    // puts in, and expects back in, the Action header. The wrapper element names still decide what
    // the body carries.
    @WebMethod(operationName = "GenerateSerialNumber")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GenerateSerialNumber", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GenerateSerialNumber")
    @ResponseWrapper(localName = "GenerateSerialNumberResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GenerateSerialNumberResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GenerateSerialNumberRequest", output = "http://wssvr.quarivan.cn/WebSvc/GenerateSerialNumberResponse")
    public java.lang.String generateSerialNumber(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This method has a bare @WebMethod, so the operation name comes from the Java method name.
    // That name and the wrapper localName, both getReaderStatus, match only while the method keeps
    // this exact name, lower-case first letter included.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getReaderStatus", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetReaderStatus")
    @ResponseWrapper(localName = "getReaderStatusResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetReaderStatusResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/getReaderStatusRequest", output = "http://wssvr.quarivan.cn/WebSvc/getReaderStatusResponse")
    public java.lang.String getReaderStatus(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The three arguments are a string arg0, an int arg1 and a DataHandler arg2. JAXB maps
    // DataHandler to base64Binary content, so the bytes travel inline as base64 unless MTOM is
    // enabled on the binding, in which case they can go as an attachment. The primitive int is
    // always marshalled. The call returns the int found in the response's return element.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "uploadBinary", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UploadBinary")
    @ResponseWrapper(localName = "uploadBinaryResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UploadBinaryResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/uploadBinaryRequest", output = "http://wssvr.quarivan.cn/WebSvc/uploadBinaryResponse")
    public int uploadBinary(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        DataHandler arg2
    );

    // The result is a primitive int rather than a string. operationName is pinned, so only the
    // AuditTask wrapper names and the Action URIs tie this method to the service.
    @WebMethod(operationName = "AuditTask")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "AuditTask", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.AuditTask")
    @ResponseWrapper(localName = "AuditTaskResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.AuditTaskResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/AuditTaskRequest", output = "http://wssvr.quarivan.cn/WebSvc/AuditTaskResponse")
    public int auditTask(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // JAXB maps byte[] to xs:base64Binary, so the runtime decodes the base64 text of the return
    // element into one array. The whole payload is therefore held in memory at once.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "downloadBinary", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.DownloadBinary")
    @ResponseWrapper(localName = "downloadBinaryResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.DownloadBinaryResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/downloadBinaryRequest", output = "http://wssvr.quarivan.cn/WebSvc/downloadBinaryResponse")
    public byte[] downloadBinary(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This is a plain one-string call. The request wrapper's property must be named arg0 and the
    // response's return to match the @WebParam and @WebResult names, or the value is not carried.
    @WebMethod(operationName = "GetRegCode")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetRegCode", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetRegCode")
    @ResponseWrapper(localName = "GetRegCodeResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetRegCodeResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetRegCodeRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetRegCodeResponse")
    public java.lang.String getRegCode(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This is a string-in, string-out call under the pinned name GetServerInfo. Changing
    // operationName, localName or the Action URIs alters what the proxy sends, while changing only
    // the Java method name does not.
    @WebMethod(operationName = "GetServerInfo")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetServerInfo", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetServerInfo")
    @ResponseWrapper(localName = "GetServerInfoResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetServerInfoResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetServerInfoRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetServerInfoResponse")
    public java.lang.String getServerInfo(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The result is plain text. Any structure that the string carries is not typed by this
    // interface, so the caller receives it unparsed.
    @WebMethod(operationName = "GetDeviceList")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetDeviceList", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetDeviceList")
    @ResponseWrapper(localName = "GetDeviceListResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetDeviceListResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetDeviceListRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetDeviceListResponse")
    public java.lang.String getDeviceList(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The call sends arg0 (string), arg1 (int) and arg2 (string) inside one UploadJobFile element
    // and returns a string. Because arg1 is a primitive, it is always present in the request, and
    // 0 goes out when the caller passes 0.
    @WebMethod(operationName = "UploadJobFile")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "UploadJobFile", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UploadJobFile")
    @ResponseWrapper(localName = "UploadJobFileResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UploadJobFileResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/UploadJobFileRequest", output = "http://wssvr.quarivan.cn/WebSvc/UploadJobFileResponse")
    public java.lang.String uploadJobFile(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        int arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );

    // The call takes two strings and a primitive int and returns an int. All three arguments are
    // packed into a single UserLogon element, and the result comes from UserLogonResponse's return
    // child.
    @WebMethod(operationName = "UserLogon")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "UserLogon", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UserLogon")
    @ResponseWrapper(localName = "UserLogonResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.UserLogonResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/UserLogonRequest", output = "http://wssvr.quarivan.cn/WebSvc/UserLogonResponse")
    public int userLogon(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        int arg2
    );

    // This is a string-in, string-out call under the pinned name GetUserParam. Its request and
    // response wrapper classes are named explicitly, so they must exist in this package.
    @WebMethod(operationName = "GetUserParam")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetUserParam", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetUserParam")
    @ResponseWrapper(localName = "GetUserParamResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetUserParamResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetUserParamRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetUserParamResponse")
    public java.lang.String getUserParam(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This operation has the same shape as GetUserParam: arg0 goes in and the text of return comes
    // back. Only its wrapper classes and Action URIs differ.
    @WebMethod(operationName = "ReadUserMessage")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "ReadUserMessage", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ReadUserMessage")
    @ResponseWrapper(localName = "ReadUserMessageResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ReadUserMessageResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/ReadUserMessageRequest", output = "http://wssvr.quarivan.cn/WebSvc/ReadUserMessageResponse")
    public java.lang.String readUserMessage(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The one string argument is sent as arg0 in a GetProcTask element, and the string result is
    // taken from GetProcTaskResponse.
    @WebMethod(operationName = "GetProcTask")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetProcTask", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetProcTask")
    @ResponseWrapper(localName = "GetProcTaskResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetProcTaskResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetProcTaskRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetProcTaskResponse")
    public java.lang.String getProcTask(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The spelling ExcuteSQL is part of the wire contract through operationName, localName,
    // className and the Action URIs, so it has to stay exactly as written. The result is a
    // primitive int.
    @WebMethod(operationName = "ExcuteSQL")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "ExcuteSQL", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExcuteSQL")
    @ResponseWrapper(localName = "ExcuteSQLResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExcuteSQLResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/ExcuteSQLRequest", output = "http://wssvr.quarivan.cn/WebSvc/ExcuteSQLResponse")
    public int excuteSQL(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This is a string-in, string-out call. As with the other operations that set operationName,
    // only the annotation values, not the Java method name, decide what is sent.
    @WebMethod(operationName = "GetAuditFlow")
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "GetAuditFlow", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetAuditFlow")
    @ResponseWrapper(localName = "GetAuditFlowResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.GetAuditFlowResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/GetAuditFlowRequest", output = "http://wssvr.quarivan.cn/WebSvc/GetAuditFlowResponse")
    public java.lang.String getAuditFlow(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // There is no operationName, so the operation is called restdb after the method itself. The
    // four string arguments travel as arg0 through arg3 in one restdb element, and a string comes
    // back.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "restdb", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.Restdb")
    @ResponseWrapper(localName = "restdbResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.RestdbResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/restdbRequest", output = "http://wssvr.quarivan.cn/WebSvc/restdbResponse")
    public java.lang.String restdb(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3
    );

    // There is no operationName, so the wire name follows the method name syncGroup. The method
    // takes one string and returns the int from syncGroupResponse.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "syncGroup", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SyncGroup")
    @ResponseWrapper(localName = "syncGroupResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SyncGroupResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/syncGroupRequest", output = "http://wssvr.quarivan.cn/WebSvc/syncGroupResponse")
    public int syncGroup(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This call mirrors syncGroup, with one string argument and an int result. It uses its own
    // syncUser wrapper classes and Action URIs.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "syncUser", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SyncUser")
    @ResponseWrapper(localName = "syncUserResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SyncUserResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/syncUserRequest", output = "http://wssvr.quarivan.cn/WebSvc/syncUserResponse")
    public int syncUser(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // The call takes one string and returns an int. The input and output Action values are written
    // out separately, so each is sent or expected exactly as it appears here.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "setSyncParam", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SetSyncParam")
    @ResponseWrapper(localName = "setSyncParamResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.SetSyncParamResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvcsetSyncParamRequest", output = "http://wssvr.quarivan.cn/WebSvc/setSyncParamResponse")
    public int setSyncParam(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // Unlike syncGroup and syncUser, this operation returns a string rather than an int. The
    // operation name is the method name extSyncDept.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "extSyncDept", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExtSyncDept")
    @ResponseWrapper(localName = "extSyncDeptResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExtSyncDeptResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/extSyncDeptRequest", output = "http://wssvr.quarivan.cn/WebSvc/extSyncDeptResponse")
    public java.lang.String extSyncDept(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // This call has the same shape as extSyncDept, with one string argument and a string result.
    // It uses its own extSyncUser wrapper classes.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "extSyncUser", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExtSyncUser")
    @ResponseWrapper(localName = "extSyncUserResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.ExtSyncUserResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/extSyncUserRequest", output = "http://wssvr.quarivan.cn/WebSvc/extSyncUserResponse")
    public java.lang.String extSyncUser(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    );

    // Two string arguments, arg0 and arg1, travel in one redirectCall element, and the result is
    // the string in redirectCallResponse's return child.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "redirectCall", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.RedirectCall")
    @ResponseWrapper(localName = "redirectCallResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.RedirectCallResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/redirectCallRequest", output = "http://wssvr.quarivan.cn/WebSvc/redirectCallResponse")
    public java.lang.String redirectCall(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // Three string arguments, arg0 to arg2, are packed into a single requestHttpData element, and
    // the string result is unwrapped from requestHttpDataResponse.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "requestHttpData", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.RequestHttpData")
    @ResponseWrapper(localName = "requestHttpDataResponse", targetNamespace = "http://wssvr.quarivan.cn/", className = "cn.quarivan.wsclient.RequestHttpDataResponse")
    @Action(input = "http://wssvr.quarivan.cn/WebSvc/requestHttpDataRequest", output = "http://wssvr.quarivan.cn/WebSvc/requestHttpDataResponse")
    public java.lang.String requestHttpData(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );
}
