/*
 * Declares the app's HTTP API for Retrofit. Each method maps one endpoint path, relative to the
 * base URL of the Retrofit instance, to a parsed response type wrapped in an RxJava Observable.
 * With RxJava's Retrofit adapter, nothing is sent until that Observable is subscribed.
 * Authenticated calls take the token as an explicit Authorization argument on every call; login,
 * password recovery, version check, global FAQ and token update carry none. Parameters travel as
 * query maps on GET, form fields on most POST calls, multipart parts for uploads and list
 * submissions, and JSON bodies for the task endpoints.
 */
package com.valrito.lite.network

import com.valrito.lite.about.model.ResponseGetPolicy
import com.valrito.lite.calender.model.ResponseCalender
import com.valrito.lite.content.model.ResponseContent
import com.valrito.lite.content.model.ResponseContentCategory
import com.valrito.lite.content.model.ResponseContentDetail
import com.valrito.lite.cuti.model.ResponDetailLeave
import com.valrito.lite.cuti.model.ResponEditLeave
import com.valrito.lite.cuti.model.ResponHistoryLeave
import com.valrito.lite.cuti.model.ResponQuotaLeave
import com.valrito.lite.cuti.model.ResponTypeLeave
import com.valrito.lite.cuti.model.ResponseLeave
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.model.ResponseDirectoryDetail
import com.valrito.lite.direktori.model.ResponsePosition
import com.valrito.lite.direktori.model.ResponseUnit
import com.valrito.lite.forgotpassword.model.ResponSendEmailForget
import com.valrito.lite.global.model.ResponCheckVersion
import com.valrito.lite.global.model.ResponMonthYear
import com.valrito.lite.global.model.ResponPrepareUpload
import com.valrito.lite.global.model.ResponWithoutSpecificDataClass
import com.valrito.lite.global.model.ResponseGroup
import com.valrito.lite.global.model.ResponseUpdateToken
import com.valrito.lite.home.model.ResponHome
import com.valrito.lite.home.model.ResponseBirthday
import com.valrito.lite.home.model.ResponseGreeting
import com.valrito.lite.home.model.ResponseMenu
import com.valrito.lite.home.model.ResponseSendBirthday
import com.valrito.lite.jamkerjatim.model.ResponFilterKaryawan
import com.valrito.lite.jamkerjatim.model.ResponJamKerja
import com.valrito.lite.lembur.model.ResponseDetailOvertime
import com.valrito.lite.lembur.model.ResponseHistoryOvertime
import com.valrito.lite.lembur.presenter.ResponseEditOvertime
import com.valrito.lite.login.model.ResponLogin
import com.valrito.lite.notifikasi.model.ResponNotification
import com.valrito.lite.persetujuan.model.ResponExchangeShiftApproval
import com.valrito.lite.persetujuan.model.ResponLeaveApproval
import com.valrito.lite.persetujuan.model.ResponseOvertimeApproval
import com.valrito.lite.presensi.model.ResponPreparePresence
import com.valrito.lite.presensi.model.ResponPresenceList
import com.valrito.lite.presensi.model.ResponseMockApp
import com.valrito.lite.profile.model.ResponProfile
import com.valrito.lite.profile.model.ResponseUploadFile
import com.valrito.lite.search.model.ResponseSearch
import com.valrito.lite.settings.model.ResponseGetHelp
import com.valrito.lite.slipgaji.model.ResponseHistorySlipGaji
import com.valrito.lite.todo.model.AddMember
import com.valrito.lite.todo.model.ChecklistSetupCreateModel
import com.valrito.lite.todo.model.ChecklistSetupUpdateModel
import com.valrito.lite.todo.model.CommentSetupCreateModel
import com.valrito.lite.todo.model.CreateTask
import com.valrito.lite.todo.model.EditTask
import com.valrito.lite.todo.model.LabelSend
import com.valrito.lite.todo.model.ResponseAddMember
import com.valrito.lite.todo.model.ResponseCreateChecklist
import com.valrito.lite.todo.model.ResponseCreateComment
import com.valrito.lite.todo.model.ResponseCreateLabel
import com.valrito.lite.todo.model.ResponseCreateTask
import com.valrito.lite.todo.model.ResponseDetailTask
import com.valrito.lite.todo.model.ResponseEditTask
import com.valrito.lite.todo.model.ResponseFinishTask
import com.valrito.lite.todo.model.ResponseLabel
import com.valrito.lite.todo.model.ResponseTaskModel
import com.valrito.lite.todo.model.ResponseUpdateChecklist
import com.valrito.lite.todo.model.ResponseUploadFileTask
import com.valrito.lite.todo.model.TaskDelete
import com.valrito.lite.tukarshift.model.ResponDetailExchangeShift
import com.valrito.lite.tukarshift.model.ResponEditExchangeShift
import com.valrito.lite.tukarshift.model.ResponHistoryExchangeShift
import com.valrito.lite.tukarshift.model.ResponShiftByDate
import com.valrito.lite.tukarshift.model.ResponShiftList

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit builds the implementation at runtime from these annotations, so an invalid parameter
 * declaration fails when that method's call is first created, not at compile time.
 */
interface ApiService {

    /**
     * The token string is copied into the header verbatim, so any scheme prefix the server expects
     * must already be part of it.
     */
    @GET("v1/home")
    fun getHome(@Header("Authorization") token: String): Observable<ResponHome>

    @GET("v1/employeeBirthdayAll")
    fun getBirthday(@Header("Authorization") token : String): Observable<ResponseBirthday>

    @GET("v1/greeting")
    fun getGreeting(@Header("Authorization") token: String): Observable<ResponseGreeting>

    @GET("v1/mobileMenu")
    fun getMenu(@Header("Authorization") token : String): Observable<ResponseMenu>

    /**
     * With encoded = true, Retrofit sends each key and value as given, after turning values into
     * strings with toString, so Int 5 becomes 5. A value such as "a b&c" is not escaped and its &
     * would start a new parameter, so callers must encode values themselves.
     */
    @GET("v1/getAllEmployee")
    fun getDirectory(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseDirectory>

    /**
     * Parses into the same ResponseDirectory type as getDirectory but takes no filter map, so only
     * the path tells the two requests apart.
     */
    @GET("v1/getBod")
    fun getBoD(@Header("Authorization") token: String): Observable<ResponseDirectory>

    @GET("v1/getAllEmployeeById")
    fun getDirectoryDetail(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseDirectoryDetail>

    @GET("v1/getRefUnit")
    fun getUnit(@Header("Authorization") token: String): Observable<ResponseUnit>

    @GET("v1/getRefPosition")
    fun getPosition(@Header("Authorization") token: String): Observable<ResponsePosition>

    @GET("v1/presenceList")
    fun getPresenceList(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponPresenceList>

    /**
     * getCalender and getCalenderEmpId share ResponseCalender; they differ only by path and by the
     * keys the caller puts in the map.
     */
    @GET("v1/getCalender")
    fun getCalender(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseCalender>

    @GET("v1/getCalenderByEmpId")
    fun getCalenderEmpId(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseCalender>

    @GET("v1/getShiftByDate")
    fun shiftByDate(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponShiftByDate>

    /**
     * Although the types allow nulls, Retrofit throws IllegalArgumentException for a null map or a
     * null key or value in it. Entries of empIdList go out as repeated emp_id parameters, one per
     * element, and null elements are skipped: [3, null, 7] gives emp_id=3&emp_id=7.
     */
    @GET("v1/listShiftSpv")
    fun getTeamWorkingHours(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String?, Any?>?, @Query("emp_id") empIdList: ArrayList<Int?>?): Observable<ResponJamKerja>

    @GET("v1/filterEmployeeSpv")
    fun getFilterEmployee(@Header("Authorization") token: String): Observable<ResponFilterKaryawan>

    /**
     * employeeLeave and myLeave share ResponseLeave and send nothing but the token, so the path
     * alone selects which leaves come back.
     */
    @GET("v1/getLeaveRunning")
    fun employeeLeave(@Header("Authorization") token: String): Observable<ResponseLeave>

    @GET("v1/getLeaveRunningEmployee")
    fun myLeave(@Header("Authorization") token: String): Observable<ResponseLeave>

    @GET("v1/leaveType")
    fun getTypeLeave(@Header("Authorization") token: String): Observable<ResponTypeLeave>

    @GET("v1/leaveQuota")
    fun getQuotaLeave(@Header("Authorization") token: String): Observable<ResponQuotaLeave>

    @GET("v1/leaveHistory")
    fun historyLeave(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponHistoryLeave>

    @GET("v1/leaveDetail")
    fun detailLeave(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponDetailLeave>

    @GET("v1/getLeave")
    fun getEditLeave(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponEditLeave>

    /**
     * Parses into ResponseEditOvertime, which is imported from the lembur presenter package rather
     * than a model package like the other response types.
     */
    @GET("v1/getOvertime")
    fun getEditOvertime(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseEditOvertime>

    @GET("v1/exchange")
    fun getEditExchangeShift(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponEditExchangeShift>

    @GET("v1/overtimeHistory")
    fun historyOvertime(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseHistoryOvertime>

    @GET("v1/overtimeDetail")
    fun detailOvertime(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseDetailOvertime>

    @POST("v1/notificationList")
    @FormUrlEncoded
    fun getNotification(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>): Observable<ResponNotification>

    /**
     * This query map is not marked encoded, so Retrofit percent-escapes keys and values: "a b&c"
     * goes out as a%20b%26c. Passing already-escaped values here would escape them twice.
     */
    @GET("v1/overtimeApprovalList")
    fun getOvertimeApproval(@Header("Authorization") token: String, @QueryMap data: HashMap<String, Any>): Observable<ResponseOvertimeApproval>

    @GET("v1/preparePresence")
    fun getPreparePresence(@Header("Authorization") token: String): Observable<ResponPreparePresence>

    @GET("v1/profile")
    fun getProfile(@Header("Authorization") token: String): Observable<ResponProfile>

    /**
     * Logout is a plain GET with only the token; the reply is parsed into the shared response
     * class that has no endpoint-specific data.
     */
    @GET("v1/logout")
    fun logout(@Header("Authorization") token : String): Observable<ResponWithoutSpecificDataClass>

    @GET("v1/monthYear")
    fun getMonthYear(@Header("Authorization") token : String): Observable<ResponMonthYear>

    @GET("v1/exchangeShiftHistory")
    fun historyExchangeShift(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponHistoryExchangeShift>

    @GET("v1/detailExchangeShift")
    fun detailExchangeShift(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponDetailExchangeShift>

    /**
     * Carries no Authorization header, and its query map is escaped by Retrofit, unlike the
     * encoded maps used elsewhere.
     */
    @GET("v1/getGlobalFaq")
    fun getGlobalHelp(@QueryMap data: HashMap<String, Any>): Observable<ResponseGetHelp>

    @GET("v1/getFaq")
    fun getHelp(@Header("Authorization") token : String): Observable<ResponseGetHelp>

    @GET("v1/getPolicy")
    fun getPolicy(@Header("Authorization") token : String): Observable<ResponseGetPolicy>

    @GET("v1/contentCategory")
    fun contentCategory(@Header("Authorization") token : String): Observable<ResponseContentCategory>

    @GET("v1/contentDetail")
    fun getContentDetail(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseContentDetail>

    @GET("v1/content")
    fun getContent(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseContent>

    @GET("v1/prepareUpload")
    fun getPrepareUpload(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponPrepareUpload>

    // The full endpoint address is supplied by the caller
    @GET
    fun getGroup(@Url url : String, @Header("Authorization") token : String): Observable<ResponseGroup>

    @GET("v1/homeSearch")
    fun search(@Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponseSearch>

    /**
     * Sent without a token, so every value the server needs for the check must be in the map.
     */
    @GET("v1/checkVersion")
    fun checkVersion(@QueryMap(encoded = true) data: HashMap<String, Any>): Observable<ResponCheckVersion>

    @GET("v1/getTask")
    fun getTask(
        @Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>
    ): Observable<ResponseTaskModel>

    @GET("v1/getLabelTask")
    @Headers("Content-Type: application/json")
    fun getLabelTask(@Header("Authorization") token : String): Observable<ResponseLabel>

    @GET("v1/getDetailTask")
    @Headers("Content-Type: application/json")
    fun getDetailTask(
        @Header("Authorization") token : String, @QueryMap(encoded = true) data: HashMap<String, Any>
    ): Observable<ResponseDetailTask>



    @Headers("Content-Type: application/json")
    @POST("v1/addTask")
    fun createTask(@Header("Authorization") token: String, @Body params: CreateTask): Observable<ResponseCreateTask>

    @Headers("Content-Type: application/json")
    @POST("v1/addLabelTask")
    fun createNewLabel(@Header("Authorization") token: String, @Body params: LabelSend): Observable<ResponseCreateLabel>

    @Headers("Content-Type: application/json")
    @POST("v1/editTask")
    fun editTask(
        @Header("Authorization") token : String, @Body params: EditTask
    ): Observable<ResponseEditTask>

    /**
     * Like the other JSON task calls, the body model type decides the request shape, so fields
     * added to AddMember are sent without changing this signature.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/addTaskUser")
    fun addMember(
        @Header("Authorization") token : String, @Body params: AddMember
    ): Observable<ResponseAddMember>

    /**
     * finishTask sends its body as a TaskDelete model.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/finishTask")
    fun finishTask(
        @Header("Authorization") token : String, @Body params: TaskDelete
    ): Observable<ResponseFinishTask>


    /**
     * No Authorization argument: any value identifying the user or device must be placed in the
     * field map.
     */
    @POST("v1/updateToken")
    @FormUrlEncoded
    fun updateToken(@FieldMap data: HashMap<String, Any>): Observable<ResponseUpdateToken>

    // The full endpoint address is supplied by the caller
    @FormUrlEncoded
    @POST
    fun sendBirthday(@Url url : String, @FieldMap data : HashMap<String, Any>) : Observable<ResponseSendBirthday>

    /**
     * The reply is parsed into the shared response class without specific data, so only its common
     * fields are available to the caller.
     */
    @POST("v1/presence")
    @FormUrlEncoded
    fun postPresence(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>): Observable<ResponWithoutSpecificDataClass>

    @POST("v1/leaveApprovalList")
    @FormUrlEncoded
    fun getLeaveApproval(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponLeaveApproval>

    @POST("v1/exchangeShiftApprovalList")
    @FormUrlEncoded
    fun getExchangeShiftApproval(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponExchangeShiftApproval>

    /**
     * Shares ResponNotification with getNotification; only the path differs, so both results can
     * be read through the same model.
     */
    @POST("v1/timeline")
    @FormUrlEncoded
    fun getTimeline(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponNotification>

    @POST("v1/changeLanguage")
    @FormUrlEncoded
    fun changeLanguage(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * Login, requestNewDevice and the three forgot-password calls below carry no token; they are
     * identified only by the fields in their maps.
     */
    @POST("v1/login")
    @FormUrlEncoded
    fun login(@FieldMap data: HashMap<String, Any>) : Observable<ResponLogin>

    @POST("v1/newDevice")
    @FormUrlEncoded
    fun requestNewDevice(@FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/forgetPassword")
    @FormUrlEncoded
    fun sendEmailForgot(@FieldMap data: HashMap<String, Any>) : Observable<ResponSendEmailForget>

    @POST("v1/submitVerificationCodeForgetPassword")
    @FormUrlEncoded
    fun sendVerificationForgot(@FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/submitNewPassword")
    @FormUrlEncoded
    fun sendNewPasswordForgot(@FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/changePassword")
    @FormUrlEncoded
    fun changePassword(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/updateNotificationRead")
    @FormUrlEncoded
    fun updateNotification(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/updateProfile")
    @FormUrlEncoded
    fun updateProfile(@Header("Authorization") token : String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * Reads a shift list via a form POST rather than a GET, so its filters travel in the body, not
     * the URL.
     */
    @POST("v1/getEmpShiftList")
    @FormUrlEncoded
    fun getShiftList(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponShiftList>

    @POST("v1/sendExchange")
    @FormUrlEncoded
    fun postExchangeShift(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/cancelExchangeShift")
    @FormUrlEncoded
    fun cancelExchangeShift(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * The approval decision and its target are sent entirely through the field map; the generic
     * reply only reports the outcome.
     */
    @POST("v1/submitExchangeShiftApproval")
    @FormUrlEncoded
    fun approveExchangeShift(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/cancelOvertime")
    @FormUrlEncoded
    fun cancelOvertime(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/cancelLeave")
    @FormUrlEncoded
    fun cancelLeave(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/submitOvertime")
    @Multipart
    fun postOvertime(@Header("Authorization") token: String, @PartMap data : HashMap<String, RequestBody>, @Part("dates") dates: List<@JvmSuppressWildcards RequestBody>,
                     @Part("reasons") reasons: List<@JvmSuppressWildcards RequestBody>, @Part("time_starts") time_starts: List<@JvmSuppressWildcards RequestBody>,
                     @Part("time_ends") time_ends: List<@JvmSuppressWildcards RequestBody>) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/submitLeave")
    @Multipart
    fun postLeave(@Header("Authorization") token: String, @PartMap data : HashMap<String, RequestBody>, @Part("dates") dates: List<@JvmSuppressWildcards RequestBody>,
                     @Part file: MultipartBody.Part?) : Observable<ResponWithoutSpecificDataClass>

    @POST("v1/submitLeaveApproval")
    @FormUrlEncoded
    fun approveLeave(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>, @Field("dates") dates: List<String>,
                     @Field("action_date") action_date: List<Int>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * Same shape as approveLeave, but the integer list is sent under the field name action_dates,
     * not action_date.
     */
    @POST("v1/submitOvertimeApproval")
    @FormUrlEncoded
    fun approveOvertime(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>, @Field("dates") dates: List<String>,
                     @Field("action_dates") action_dates: List<Int>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * The same path answers the GET in mockApp. Here the app_name and package_name lists become
     * repeated parts, one per element.
     */
    @POST("v1/mockLocationApp")
    @Multipart
    fun postMockApp(@Header("Authorization") token: String, @PartMap platform : HashMap<String, RequestBody>, @Part("app_name") app_name: List<@JvmSuppressWildcards RequestBody>,
                    @Part("package_name") package_name : List<@JvmSuppressWildcards RequestBody>) : Observable<ResponWithoutSpecificDataClass>

    @GET("v1/mockLocationApp")
    fun mockApp(@Header("Authorization") token: String) : Observable<ResponseMockApp>

    @POST("v1/sendSalary")
    @FormUrlEncoded
    fun sendSlipGaji(@Header("Authorization") token: String, @FieldMap data: HashMap<String, Any>) : Observable<ResponWithoutSpecificDataClass>

    /**
     * Query values are sent unescaped, as in the other encoded maps, so the caller supplies the
     * period filters already encoded.
     */
    @GET("v1/salaryHistory")
    fun historySlipGaji(@Header("Authorization") token: String, @QueryMap(encoded = true) data: HashMap<String, Any>) : Observable<ResponseHistorySlipGaji>

    /**
     * The part holds its own name and filename, so the form field name the server reads is fixed
     * wherever the caller builds the MultipartBody.Part.
     */
    @POST("v1/uploadFile")
    @Multipart
    fun uploadFile(@Header("Authorization") token: String, @Part image: MultipartBody.Part) : Observable<ResponseUploadFile>


    /**
     * Same single-part upload as uploadFile, but on the task path and parsed into
     * ResponseUploadFileTask.
     */
    @POST("v1/task/uploadFile")
    @Multipart
    fun uploadFileTask(@Header("Authorization") token: String, @Part image: MultipartBody.Part) : Observable<ResponseUploadFileTask>

    @Headers("Content-Type: application/json")
    @POST("v1/addTaskChecklist")
    fun postNewChecklistTask(@Header("Authorization") token: String, @Body params: ChecklistSetupCreateModel) : Observable<ResponseCreateChecklist>

    /**
     * Retrofit sends the path exactly as written, including its capital U, so it must match the
     * server's route character for character.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/UpdateTaskChecklist")
    fun postUpdateChecklistTask(@Header("Authorization") token: String, @Body params: ChecklistSetupUpdateModel) : Observable<ResponseUpdateChecklist>

    /**
     * Like the other task posts, the comment model is serialized as a JSON body next to the
     * per-call token.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/addTaskComment")
    fun postNewCommentTask(@Header("Authorization") token: String, @Body params: CommentSetupCreateModel) : Observable<ResponseCreateComment>

}
