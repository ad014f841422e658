package cn.quarivan.wsclient;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the cn.quarivan.wsclient package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _GenerateSerialNumber_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GenerateSerialNumber");
	private final static QName _UploadBinaryResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "uploadBinaryResponse");
	private final static QName _GetUserParam_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetUserParam");
	/**
	 * "ExcuteSQL" is the element name as the code spells it. The QName, the annotation and the
	 * class name all use it, so correcting the spelling in one place only would break the binding
	 * for this element and its response.
	 */
	private final static QName _ExcuteSQL_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "ExcuteSQL");
	private final static QName _SyncGroupResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "syncGroupResponse");
	/**
	 * Request and response elements are separate QNames, such as "redirectCall" and
	 * "redirectCallResponse". A create method that wraps a response type must use the response
	 * QName, or the payload is written under the request element name.
	 */
	private final static QName _RedirectCall_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "redirectCall");
	private final static QName _GetReaderStatusResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "getReaderStatusResponse");
	private final static QName _GetServerInfo_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetServerInfo");
	private final static QName _ExtSyncUserResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "extSyncUserResponse");
	private final static QName _GetServerInfoResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetServerInfoResponse");
	private final static QName _DownloadBinary_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "downloadBinary");
	private final static QName _UploadJobFileResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "UploadJobFileResponse");
	private final static QName _RestdbResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "restdbResponse");
	private final static QName _SetSyncParamResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "setSyncParamResponse");
	private final static QName _GetReaderStatus_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "getReaderStatus");
	private final static QName _ReadUserMessageResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "ReadUserMessageResponse");
	private final static QName _GetUserParamResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetUserParamResponse");
	private final static QName _GenerateSerialNumberResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GenerateSerialNumberResponse");
	private final static QName _UserLogonResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "UserLogonResponse");
	private final static QName _RequestHttpData_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "requestHttpData");
	private final static QName _GetMultiValuesBySQLResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetMultiValuesBySQLResponse");
	private final static QName _UserLogon_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "UserLogon");
	private final static QName _DownloadServerFile_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "DownloadServerFile");
	private final static QName _GetDeviceListResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetDeviceListResponse");
	private final static QName _GetRegCode_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetRegCode");
	private final static QName _GetSettingValueBySettingNameResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetSettingValueBySettingNameResponse");
	private final static QName _GetMultiValuesBySQL_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetMultiValuesBySQL");
	private final static QName _SyncUser_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "syncUser");
	private final static QName _AuditTaskResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "AuditTaskResponse");
	private final static QName _GetProcTaskResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetProcTaskResponse");
	private final static QName _DownloadBinaryResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "downloadBinaryResponse");
	private final static QName _GetAuditFlow_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetAuditFlow");
	private final static QName _UploadBinary_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "uploadBinary");
	private final static QName _GetAuditFlowResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetAuditFlowResponse");
	private final static QName _GetSettingValueBySettingName_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetSettingValueBySettingName");
	private final static QName _SetSyncParam_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "setSyncParam");
	private final static QName _RequestHttpDataResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "requestHttpDataResponse");
	private final static QName _GetRegCodeResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetRegCodeResponse");
	private final static QName _UploadJobFile_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "UploadJobFile");
	private final static QName _SyncUserResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "syncUserResponse");
	private final static QName _RedirectCallResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "redirectCallResponse");
	private final static QName _Restdb_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "restdb");
	private final static QName _ExcuteSQLResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "ExcuteSQLResponse");
	private final static QName _GetProcTask_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetProcTask");
	private final static QName _SyncGroup_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "syncGroup");
	private final static QName _GetDeviceList_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "GetDeviceList");
	private final static QName _ExtSyncDept_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "extSyncDept");
	private final static QName _ExtSyncUser_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "extSyncUser");
	private final static QName _DownloadServerFileResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "DownloadServerFileResponse");
	private final static QName _ExtSyncDeptResponse_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "extSyncDeptResponse");
	private final static QName _AuditTask_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "AuditTask");
	/**
	 * These QNames are static, final and immutable, so every factory instance and every thread can
	 * share them. Each create method below reuses one of them rather than building a new QName per
	 * call.
	 */
	private final static QName _ReadUserMessage_QNAME = new QName(
			"http://wssvr.quarivan.cn/", "ReadUserMessage");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: cn.quarivan.wsclient
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link ExcuteSQLResponse }
	 * 
	 */
	public ExcuteSQLResponse createExcuteSQLResponse() {
		// Each no-argument create method returns a new, empty object on every call, with no state
		// kept in the factory. Callers can therefore keep one factory or make many without any
		// difference in behavior.
		return new ExcuteSQLResponse();
	}

	/**
	 * Create an instance of {@link GetProcTask }
	 * 
	 */
	public GetProcTask createGetProcTask() {
		// The no-argument create methods share names with the one-argument methods further down,
		// such as createGetProcTask() and createGetProcTask(GetProcTask). JAXB tells them apart by
		// the @XmlElementDecl annotation on the one-argument form. The annotation, not the name,
		// is what registers a global element.
		return new GetProcTask();
	}

	/**
	 * Create an instance of {@link SyncGroup }
	 * 
	 */
	public SyncGroup createSyncGroup() {
		return new SyncGroup();
	}

	/**
	 * Create an instance of {@link GetDeviceList }
	 * 
	 */
	public GetDeviceList createGetDeviceList() {
		return new GetDeviceList();
	}

	/**
	 * Create an instance of {@link ExtSyncDept }
	 * 
	 */
	public ExtSyncDept createExtSyncDept() {
		return new ExtSyncDept();
	}

	/**
	 * Create an instance of {@link DownloadServerFileResponse }
	 * 
	 */
	public DownloadServerFileResponse createDownloadServerFileResponse() {
		return new DownloadServerFileResponse();
	}

	/**
	 * Create an instance of {@link ExtSyncDeptResponse }
	 * 
	 */
	public ExtSyncDeptResponse createExtSyncDeptResponse() {
		return new ExtSyncDeptResponse();
	}

	/**
	 * Create an instance of {@link ExtSyncUser }
	 * 
	 */
	public ExtSyncUser createExtSyncUser() {
		return new ExtSyncUser();
	}

	/**
	 * Create an instance of {@link AuditTask }
	 * 
	 */
	public AuditTask createAuditTask() {
		return new AuditTask();
	}

	/**
	 * Create an instance of {@link ReadUserMessage }
	 * 
	 */
	public ReadUserMessage createReadUserMessage() {
		return new ReadUserMessage();
	}

	/**
	 * Create an instance of {@link GetRegCodeResponse }
	 * 
	 */
	public GetRegCodeResponse createGetRegCodeResponse() {
		return new GetRegCodeResponse();
	}

	/**
	 * Create an instance of {@link RequestHttpDataResponse }
	 * 
	 */
	public RequestHttpDataResponse createRequestHttpDataResponse() {
		return new RequestHttpDataResponse();
	}

	/**
	 * Create an instance of {@link RedirectCallResponse }
	 * 
	 */
	public RedirectCallResponse createRedirectCallResponse() {
		return new RedirectCallResponse();
	}

	/**
	 * Create an instance of {@link UploadJobFile }
	 * 
	 */
	public UploadJobFile createUploadJobFile() {
		// UploadJobFile has both a plain factory here and an element wrapper below. A value built
		// here is only a bare object until it is wrapped in a JAXBElement with its QName, if the
		// element name has to be carried with it.
		return new UploadJobFile();
	}

	/**
	 * Create an instance of {@link SyncUserResponse }
	 * 
	 */
	public SyncUserResponse createSyncUserResponse() {
		return new SyncUserResponse();
	}

	/**
	 * Create an instance of {@link Restdb }
	 * 
	 */
	public Restdb createRestdb() {
		return new Restdb();
	}

	/**
	 * Create an instance of {@link UploadBinary }
	 * 
	 */
	public UploadBinary createUploadBinary() {
		// Request types such as UploadBinary and DownloadBinary have matching response types with
		// their own factories. Adding an operation means adding both factories, both QNames and
		// both element declarations, so that either direction can be bound.
		return new UploadBinary();
	}

	/**
	 * Create an instance of {@link GetAuditFlowResponse }
	 * 
	 */
	public GetAuditFlowResponse createGetAuditFlowResponse() {
		return new GetAuditFlowResponse();
	}

	/**
	 * Create an instance of {@link GetAuditFlow }
	 * 
	 */
	public GetAuditFlow createGetAuditFlow() {
		return new GetAuditFlow();
	}

	/**
	 * Create an instance of {@link GetSettingValueBySettingName }
	 * 
	 */
	public GetSettingValueBySettingName createGetSettingValueBySettingName() {
		return new GetSettingValueBySettingName();
	}

	/**
	 * Create an instance of {@link SetSyncParam }
	 * 
	 */
	public SetSyncParam createSetSyncParam() {
		return new SetSyncParam();
	}

	/**
	 * Create an instance of {@link AuditTaskResponse }
	 * 
	 */
	public AuditTaskResponse createAuditTaskResponse() {
		return new AuditTaskResponse();
	}

	/**
	 * Create an instance of {@link GetProcTaskResponse }
	 * 
	 */
	public GetProcTaskResponse createGetProcTaskResponse() {
		return new GetProcTaskResponse();
	}

	/**
	 * Create an instance of {@link DownloadBinaryResponse }
	 * 
	 */
	public DownloadBinaryResponse createDownloadBinaryResponse() {
		return new DownloadBinaryResponse();
	}

	/**
	 * Create an instance of {@link GetDeviceListResponse }
	 * 
	 */
	public GetDeviceListResponse createGetDeviceListResponse() {
		return new GetDeviceListResponse();
	}

	/**
	 * Create an instance of {@link GetRegCode }
	 * 
	 */
	public GetRegCode createGetRegCode() {
		return new GetRegCode();
	}

	/**
	 * Create an instance of {@link GetSettingValueBySettingNameResponse }
	 * 
	 */
	public GetSettingValueBySettingNameResponse createGetSettingValueBySettingNameResponse() {
		return new GetSettingValueBySettingNameResponse();
	}

	/**
	 * Create an instance of {@link GetMultiValuesBySQL }
	 * 
	 */
	public GetMultiValuesBySQL createGetMultiValuesBySQL() {
		return new GetMultiValuesBySQL();
	}

	/**
	 * Create an instance of {@link SyncUser }
	 * 
	 */
	public SyncUser createSyncUser() {
		return new SyncUser();
	}

	/**
	 * Create an instance of {@link ReadUserMessageResponse }
	 * 
	 */
	public ReadUserMessageResponse createReadUserMessageResponse() {
		return new ReadUserMessageResponse();
	}

	/**
	 * Create an instance of {@link GetUserParamResponse }
	 * 
	 */
	public GetUserParamResponse createGetUserParamResponse() {
		return new GetUserParamResponse();
	}

	/**
	 * Create an instance of {@link GenerateSerialNumberResponse }
	 * 
	 */
	public GenerateSerialNumberResponse createGenerateSerialNumberResponse() {
		return new GenerateSerialNumberResponse();
	}

	/**
	 * Create an instance of {@link UserLogon }
	 * 
	 */
	public UserLogon createUserLogon() {
		// UserLogon and UserLogonResponse follow the same pairing as the other operations. Keep
		// each request and response pair in step when the element names change.
		return new UserLogon();
	}

	/**
	 * Create an instance of {@link UserLogonResponse }
	 * 
	 */
	public UserLogonResponse createUserLogonResponse() {
		return new UserLogonResponse();
	}

	/**
	 * Create an instance of {@link RequestHttpData }
	 * 
	 */
	public RequestHttpData createRequestHttpData() {
		return new RequestHttpData();
	}

	/**
	 * Create an instance of {@link GetMultiValuesBySQLResponse }
	 * 
	 */
	public GetMultiValuesBySQLResponse createGetMultiValuesBySQLResponse() {
		return new GetMultiValuesBySQLResponse();
	}

	/**
	 * Create an instance of {@link DownloadServerFile }
	 * 
	 */
	public DownloadServerFile createDownloadServerFile() {
		return new DownloadServerFile();
	}

	/**
	 * Create an instance of {@link ExtSyncUserResponse }
	 * 
	 */
	public ExtSyncUserResponse createExtSyncUserResponse() {
		return new ExtSyncUserResponse();
	}

	/**
	 * Create an instance of {@link GetServerInfoResponse }
	 * 
	 */
	public GetServerInfoResponse createGetServerInfoResponse() {
		return new GetServerInfoResponse();
	}

	/**
	 * Create an instance of {@link GetServerInfo }
	 * 
	 */
	public GetServerInfo createGetServerInfo() {
		return new GetServerInfo();
	}

	/**
	 * Create an instance of {@link RestdbResponse }
	 * 
	 */
	public RestdbResponse createRestdbResponse() {
		return new RestdbResponse();
	}

	/**
	 * Create an instance of {@link DownloadBinary }
	 * 
	 */
	public DownloadBinary createDownloadBinary() {
		return new DownloadBinary();
	}

	/**
	 * Create an instance of {@link UploadJobFileResponse }
	 * 
	 */
	public UploadJobFileResponse createUploadJobFileResponse() {
		return new UploadJobFileResponse();
	}

	/**
	 * Create an instance of {@link SetSyncParamResponse }
	 * 
	 */
	public SetSyncParamResponse createSetSyncParamResponse() {
		return new SetSyncParamResponse();
	}

	/**
	 * Create an instance of {@link GetReaderStatus }
	 * 
	 */
	public GetReaderStatus createGetReaderStatus() {
		return new GetReaderStatus();
	}

	/**
	 * Create an instance of {@link GenerateSerialNumber }
	 * 
	 */
	public GenerateSerialNumber createGenerateSerialNumber() {
		return new GenerateSerialNumber();
	}

	/**
	 * Create an instance of {@link GetUserParam }
	 * 
	 */
	public GetUserParam createGetUserParam() {
		return new GetUserParam();
	}

	/**
	 * Create an instance of {@link UploadBinaryResponse }
	 * 
	 */
	public UploadBinaryResponse createUploadBinaryResponse() {
		return new UploadBinaryResponse();
	}

	/**
	 * Create an instance of {@link ExcuteSQL }
	 * 
	 */
	public ExcuteSQL createExcuteSQL() {
		return new ExcuteSQL();
	}

	/**
	 * Create an instance of {@link GetReaderStatusResponse }
	 * 
	 */
	public GetReaderStatusResponse createGetReaderStatusResponse() {
		return new GetReaderStatusResponse();
	}

	/**
	 * Create an instance of {@link SyncGroupResponse }
	 * 
	 */
	public SyncGroupResponse createSyncGroupResponse() {
		return new SyncGroupResponse();
	}

	/**
	 * Create an instance of {@link RedirectCall }
	 * 
	 */
	public RedirectCall createRedirectCall() {
		return new RedirectCall();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GenerateSerialNumber }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GenerateSerialNumber")
	public JAXBElement<GenerateSerialNumber> createGenerateSerialNumber(
			GenerateSerialNumber value) {
		// The third constructor argument is the scope, and null marks this as a global element,
		// not one local to an enclosing type. A non-null scope would register the declaration only
		// inside that type. The class argument must be the same type as the generic parameter, or
		// the wrapper is declared with a mismatched type.
		return new JAXBElement<GenerateSerialNumber>(
				_GenerateSerialNumber_QNAME, GenerateSerialNumber.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UploadBinaryResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "uploadBinaryResponse")
	public JAXBElement<UploadBinaryResponse> createUploadBinaryResponse(
			UploadBinaryResponse value) {
		// In the annotation the local name begins with a lower-case letter, while the method and
		// class names begin with an upper-case one. The annotation name is the one JAXB uses on
		// the wire.
		return new JAXBElement<UploadBinaryResponse>(
				_UploadBinaryResponse_QNAME, UploadBinaryResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetUserParam }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetUserParam")
	public JAXBElement<GetUserParam> createGetUserParam(GetUserParam value) {
		// The value is stored as given and is not validated here. A null value produces an element
		// whose content is nil, not an error, so callers that need real content must check it
		// before wrapping.
		return new JAXBElement<GetUserParam>(_GetUserParam_QNAME,
				GetUserParam.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ExcuteSQL }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "ExcuteSQL")
	public JAXBElement<ExcuteSQL> createExcuteSQL(ExcuteSQL value) {
		// The wrapper keeps the same object the caller passed in, so changes made to that object
		// after wrapping show up when the element is marshalled.
		return new JAXBElement<ExcuteSQL>(_ExcuteSQL_QNAME, ExcuteSQL.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SyncGroupResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "syncGroupResponse")
	public JAXBElement<SyncGroupResponse> createSyncGroupResponse(
			SyncGroupResponse value) {
		// The declared type, SyncGroupResponse.class, is what JAXB uses to pick the element's type
		// on unmarshal. It must name the response class and not the request class SyncGroup.
		return new JAXBElement<SyncGroupResponse>(_SyncGroupResponse_QNAME,
				SyncGroupResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RedirectCall }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "redirectCall")
	public JAXBElement<RedirectCall> createRedirectCall(RedirectCall value) {
		// The element name here is "redirectCall", in lower camel case. Marshalling a RedirectCall
		// without this wrapper would depend on other mapping metadata for the element name.
		return new JAXBElement<RedirectCall>(_RedirectCall_QNAME,
				RedirectCall.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetReaderStatusResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "getReaderStatusResponse")
	public JAXBElement<GetReaderStatusResponse> createGetReaderStatusResponse(
			GetReaderStatusResponse value) {
		// Like the other wrappers, this one builds a new JAXBElement on every call and keeps no
		// reference to it, so the returned wrapper is owned by the caller.
		return new JAXBElement<GetReaderStatusResponse>(
				_GetReaderStatusResponse_QNAME, GetReaderStatusResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetServerInfo }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetServerInfo")
	public JAXBElement<GetServerInfo> createGetServerInfo(GetServerInfo value) {
		return new JAXBElement<GetServerInfo>(_GetServerInfo_QNAME,
				GetServerInfo.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ExtSyncUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "extSyncUserResponse")
	public JAXBElement<ExtSyncUserResponse> createExtSyncUserResponse(
			ExtSyncUserResponse value) {
		return new JAXBElement<ExtSyncUserResponse>(_ExtSyncUserResponse_QNAME,
				ExtSyncUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetServerInfoResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetServerInfoResponse")
	public JAXBElement<GetServerInfoResponse> createGetServerInfoResponse(
			GetServerInfoResponse value) {
		// GetServerInfoResponse keeps the upper-case spelling in its element name, unlike
		// "getReaderStatusResponse" above. Each name has to be copied from its own QName and not
		// inferred from a pattern.
		return new JAXBElement<GetServerInfoResponse>(
				_GetServerInfoResponse_QNAME, GetServerInfoResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DownloadBinary }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "downloadBinary")
	public JAXBElement<DownloadBinary> createDownloadBinary(
			DownloadBinary value) {
		return new JAXBElement<DownloadBinary>(_DownloadBinary_QNAME,
				DownloadBinary.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UploadJobFileResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "UploadJobFileResponse")
	public JAXBElement<UploadJobFileResponse> createUploadJobFileResponse(
			UploadJobFileResponse value) {
		// UploadJobFileResponse keeps the upper-case spelling in its element name, while
		// "uploadBinaryResponse" uses lower camel case. The two upload operations must not be
		// assumed to share a naming style.
		return new JAXBElement<UploadJobFileResponse>(
				_UploadJobFileResponse_QNAME, UploadJobFileResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RestdbResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "restdbResponse")
	public JAXBElement<RestdbResponse> createRestdbResponse(
			RestdbResponse value) {
		return new JAXBElement<RestdbResponse>(_RestdbResponse_QNAME,
				RestdbResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SetSyncParamResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "setSyncParamResponse")
	public JAXBElement<SetSyncParamResponse> createSetSyncParamResponse(
			SetSyncParamResponse value) {
		// setSyncParam and setSyncParamResponse both use lower camel case local names. The QName
		// constant and the annotation must stay identical strings.
		return new JAXBElement<SetSyncParamResponse>(
				_SetSyncParamResponse_QNAME, SetSyncParamResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetReaderStatus }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "getReaderStatus")
	public JAXBElement<GetReaderStatus> createGetReaderStatus(
			GetReaderStatus value) {
		return new JAXBElement<GetReaderStatus>(_GetReaderStatus_QNAME,
				GetReaderStatus.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReadUserMessageResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "ReadUserMessageResponse")
	public JAXBElement<ReadUserMessageResponse> createReadUserMessageResponse(
			ReadUserMessageResponse value) {
		return new JAXBElement<ReadUserMessageResponse>(
				_ReadUserMessageResponse_QNAME, ReadUserMessageResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetUserParamResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetUserParamResponse")
	public JAXBElement<GetUserParamResponse> createGetUserParamResponse(
			GetUserParamResponse value) {
		return new JAXBElement<GetUserParamResponse>(
				_GetUserParamResponse_QNAME, GetUserParamResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GenerateSerialNumberResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GenerateSerialNumberResponse")
	public JAXBElement<GenerateSerialNumberResponse> createGenerateSerialNumberResponse(
			GenerateSerialNumberResponse value) {
		// The QName, the class literal and the generic parameter all name
		// GenerateSerialNumberResponse. Changing any one of them alone leaves the element
		// declaration inconsistent.
		return new JAXBElement<GenerateSerialNumberResponse>(
				_GenerateSerialNumberResponse_QNAME,
				GenerateSerialNumberResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link UserLogonResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "UserLogonResponse")
	public JAXBElement<UserLogonResponse> createUserLogonResponse(
			UserLogonResponse value) {
		return new JAXBElement<UserLogonResponse>(_UserLogonResponse_QNAME,
				UserLogonResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RequestHttpData }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "requestHttpData")
	public JAXBElement<RequestHttpData> createRequestHttpData(
			RequestHttpData value) {
		return new JAXBElement<RequestHttpData>(_RequestHttpData_QNAME,
				RequestHttpData.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetMultiValuesBySQLResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetMultiValuesBySQLResponse")
	public JAXBElement<GetMultiValuesBySQLResponse> createGetMultiValuesBySQLResponse(
			GetMultiValuesBySQLResponse value) {
		// GetMultiValuesBySQL and its response are wrapped like the others, with null scope, which
		// makes them global elements that can appear as message roots.
		return new JAXBElement<GetMultiValuesBySQLResponse>(
				_GetMultiValuesBySQLResponse_QNAME,
				GetMultiValuesBySQLResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link UserLogon }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "UserLogon")
	public JAXBElement<UserLogon> createUserLogon(UserLogon value) {
		return new JAXBElement<UserLogon>(_UserLogon_QNAME, UserLogon.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DownloadServerFile }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "DownloadServerFile")
	public JAXBElement<DownloadServerFile> createDownloadServerFile(
			DownloadServerFile value) {
		return new JAXBElement<DownloadServerFile>(_DownloadServerFile_QNAME,
				DownloadServerFile.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetDeviceListResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetDeviceListResponse")
	public JAXBElement<GetDeviceListResponse> createGetDeviceListResponse(
			GetDeviceListResponse value) {
		return new JAXBElement<GetDeviceListResponse>(
				_GetDeviceListResponse_QNAME, GetDeviceListResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetRegCode }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetRegCode")
	public JAXBElement<GetRegCode> createGetRegCode(GetRegCode value) {
		// The declared type, the QName and the annotation all refer to GetRegCode. Its response
		// has its own wrapper further down with its own QName.
		return new JAXBElement<GetRegCode>(_GetRegCode_QNAME, GetRegCode.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetSettingValueBySettingNameResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetSettingValueBySettingNameResponse")
	public JAXBElement<GetSettingValueBySettingNameResponse> createGetSettingValueBySettingNameResponse(
			GetSettingValueBySettingNameResponse value) {
		// This is the longest element name in the set. The string in the annotation and the one in
		// _GetSettingValueBySettingNameResponse_QNAME must stay character for character the same.
		return new JAXBElement<GetSettingValueBySettingNameResponse>(
				_GetSettingValueBySettingNameResponse_QNAME,
				GetSettingValueBySettingNameResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetMultiValuesBySQL }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetMultiValuesBySQL")
	public JAXBElement<GetMultiValuesBySQL> createGetMultiValuesBySQL(
			GetMultiValuesBySQL value) {
		return new JAXBElement<GetMultiValuesBySQL>(_GetMultiValuesBySQL_QNAME,
				GetMultiValuesBySQL.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link SyncUser }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "syncUser")
	public JAXBElement<SyncUser> createSyncUser(SyncUser value) {
		// "syncUser" and "extSyncUser" are different elements with different classes. Each wrapper
		// must use its own QName, since the names differ only by a prefix.
		return new JAXBElement<SyncUser>(_SyncUser_QNAME, SyncUser.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AuditTaskResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "AuditTaskResponse")
	public JAXBElement<AuditTaskResponse> createAuditTaskResponse(
			AuditTaskResponse value) {
		return new JAXBElement<AuditTaskResponse>(_AuditTaskResponse_QNAME,
				AuditTaskResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetProcTaskResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetProcTaskResponse")
	public JAXBElement<GetProcTaskResponse> createGetProcTaskResponse(
			GetProcTaskResponse value) {
		return new JAXBElement<GetProcTaskResponse>(_GetProcTaskResponse_QNAME,
				GetProcTaskResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DownloadBinaryResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "downloadBinaryResponse")
	public JAXBElement<DownloadBinaryResponse> createDownloadBinaryResponse(
			DownloadBinaryResponse value) {
		// The lower camel case "downloadBinaryResponse" pairs with "downloadBinary".
		// "DownloadServerFileResponse", with an upper-case first letter, is a separate operation.
		return new JAXBElement<DownloadBinaryResponse>(
				_DownloadBinaryResponse_QNAME, DownloadBinaryResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetAuditFlow }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetAuditFlow")
	public JAXBElement<GetAuditFlow> createGetAuditFlow(GetAuditFlow value) {
		return new JAXBElement<GetAuditFlow>(_GetAuditFlow_QNAME,
				GetAuditFlow.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link UploadBinary }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "uploadBinary")
	public JAXBElement<UploadBinary> createUploadBinary(UploadBinary value) {
		return new JAXBElement<UploadBinary>(_UploadBinary_QNAME,
				UploadBinary.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetAuditFlowResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetAuditFlowResponse")
	public JAXBElement<GetAuditFlowResponse> createGetAuditFlowResponse(
			GetAuditFlowResponse value) {
		return new JAXBElement<GetAuditFlowResponse>(
				_GetAuditFlowResponse_QNAME, GetAuditFlowResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetSettingValueBySettingName }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetSettingValueBySettingName")
	public JAXBElement<GetSettingValueBySettingName> createGetSettingValueBySettingName(
			GetSettingValueBySettingName value) {
		return new JAXBElement<GetSettingValueBySettingName>(
				_GetSettingValueBySettingName_QNAME,
				GetSettingValueBySettingName.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SetSyncParam }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "setSyncParam")
	public JAXBElement<SetSyncParam> createSetSyncParam(SetSyncParam value) {
		return new JAXBElement<SetSyncParam>(_SetSyncParam_QNAME,
				SetSyncParam.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RequestHttpDataResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "requestHttpDataResponse")
	public JAXBElement<RequestHttpDataResponse> createRequestHttpDataResponse(
			RequestHttpDataResponse value) {
		return new JAXBElement<RequestHttpDataResponse>(
				_RequestHttpDataResponse_QNAME, RequestHttpDataResponse.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetRegCodeResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetRegCodeResponse")
	public JAXBElement<GetRegCodeResponse> createGetRegCodeResponse(
			GetRegCodeResponse value) {
		return new JAXBElement<GetRegCodeResponse>(_GetRegCodeResponse_QNAME,
				GetRegCodeResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link UploadJobFile }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "UploadJobFile")
	public JAXBElement<UploadJobFile> createUploadJobFile(UploadJobFile value) {
		return new JAXBElement<UploadJobFile>(_UploadJobFile_QNAME,
				UploadJobFile.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SyncUserResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "syncUserResponse")
	public JAXBElement<SyncUserResponse> createSyncUserResponse(
			SyncUserResponse value) {
		return new JAXBElement<SyncUserResponse>(_SyncUserResponse_QNAME,
				SyncUserResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RedirectCallResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "redirectCallResponse")
	public JAXBElement<RedirectCallResponse> createRedirectCallResponse(
			RedirectCallResponse value) {
		return new JAXBElement<RedirectCallResponse>(
				_RedirectCallResponse_QNAME, RedirectCallResponse.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Restdb }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "restdb")
	public JAXBElement<Restdb> createRestdb(Restdb value) {
		// Restdb is wrapped on a single line, but it follows the same rule as the others: null
		// scope makes it a global element, and the value is kept as passed.
		return new JAXBElement<Restdb>(_Restdb_QNAME, Restdb.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ExcuteSQLResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "ExcuteSQLResponse")
	public JAXBElement<ExcuteSQLResponse> createExcuteSQLResponse(
			ExcuteSQLResponse value) {
		// This response wrapper keeps the "Excute" spelling so that it matches the
		// "ExcuteSQLResponse" element name.
		return new JAXBElement<ExcuteSQLResponse>(_ExcuteSQLResponse_QNAME,
				ExcuteSQLResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetProcTask }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetProcTask")
	public JAXBElement<GetProcTask> createGetProcTask(GetProcTask value) {
		return new JAXBElement<GetProcTask>(_GetProcTask_QNAME,
				GetProcTask.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link SyncGroup }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "syncGroup")
	public JAXBElement<SyncGroup> createSyncGroup(SyncGroup value) {
		return new JAXBElement<SyncGroup>(_SyncGroup_QNAME, SyncGroup.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link GetDeviceList }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "GetDeviceList")
	public JAXBElement<GetDeviceList> createGetDeviceList(GetDeviceList value) {
		return new JAXBElement<GetDeviceList>(_GetDeviceList_QNAME,
				GetDeviceList.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ExtSyncDept }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "extSyncDept")
	public JAXBElement<ExtSyncDept> createExtSyncDept(ExtSyncDept value) {
		// extSyncDept and extSyncDeptResponse are the department-level counterparts of the
		// extSyncUser pair. All four names begin with a lower-case letter.
		return new JAXBElement<ExtSyncDept>(_ExtSyncDept_QNAME,
				ExtSyncDept.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link ExtSyncUser }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "extSyncUser")
	public JAXBElement<ExtSyncUser> createExtSyncUser(ExtSyncUser value) {
		return new JAXBElement<ExtSyncUser>(_ExtSyncUser_QNAME,
				ExtSyncUser.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link DownloadServerFileResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "DownloadServerFileResponse")
	public JAXBElement<DownloadServerFileResponse> createDownloadServerFileResponse(
			DownloadServerFileResponse value) {
		return new JAXBElement<DownloadServerFileResponse>(
				_DownloadServerFileResponse_QNAME,
				DownloadServerFileResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ExtSyncDeptResponse }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "extSyncDeptResponse")
	public JAXBElement<ExtSyncDeptResponse> createExtSyncDeptResponse(
			ExtSyncDeptResponse value) {
		return new JAXBElement<ExtSyncDeptResponse>(_ExtSyncDeptResponse_QNAME,
				ExtSyncDeptResponse.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link AuditTask }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "AuditTask")
	public JAXBElement<AuditTask> createAuditTask(AuditTask value) {
		// AuditTask and GetAuditFlow are separate elements. Each wrapper needs its own QName, even
		// though the two relate to auditing.
		return new JAXBElement<AuditTask>(_AuditTask_QNAME, AuditTask.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReadUserMessage }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://wssvr.quarivan.cn/", name = "ReadUserMessage")
	public JAXBElement<ReadUserMessage> createReadUserMessage(
			ReadUserMessage value) {
		// This is the last element declaration. A new element needs a QName constant, a
		// no-argument factory if it is a new class, and an annotated wrapper method whose
		// namespace and name match that constant.
		return new JAXBElement<ReadUserMessage>(_ReadUserMessage_QNAME,
				ReadUserMessage.class, null, value);
	}

}
