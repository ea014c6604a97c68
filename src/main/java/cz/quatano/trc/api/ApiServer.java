/*
 * Retrofit interface whose methods each map to one HTTP request. The annotation gives the verb and
 * path, and parameters become headers, path segments, query values or a Gson-serialized body. The
 * methods block and return the parsed body, or a raw Response when only the status matters, and
 * throw RetrofitError on failure. Calls use one of three schemes. Some send no key in their own
 * parameters: registration, login, branches, ads and terminal images. Others send the device
 * Token, usually with Pass and Nonce. Reimbursement, card and branch-list calls send AdminToken
 * with Nonce. Instances come from ApiUtils.server.
 */
package cz.quatano.trc.api;

import cz.quatano.trc.api.model.AdminLogin;
import cz.quatano.trc.api.model.Ads;
import cz.quatano.trc.api.model.Branch;
import cz.quatano.trc.api.model.CardOrder;
import cz.quatano.trc.api.model.DeviceLogin;
import cz.quatano.trc.api.model.EpinBody;
import cz.quatano.trc.api.model.ListCards;
import cz.quatano.trc.api.model.ListEderedBranches;
import cz.quatano.trc.api.model.PaymentResult;
import cz.quatano.trc.api.model.Permission;
import cz.quatano.trc.api.model.RbSettings;
import cz.quatano.trc.api.model.RbState;
import cz.quatano.trc.api.model.ReimbursementList;
import cz.quatano.trc.api.model.ReqAdminEmail;
import cz.quatano.trc.api.model.ReqAdminLoginWizard;
import cz.quatano.trc.api.model.ReqAdminPassword;
import cz.quatano.trc.api.model.ReqBranchId;
import cz.quatano.trc.api.model.ReqCard;
import cz.quatano.trc.api.model.ReqDeviceAdminReg;
import cz.quatano.trc.api.model.ReqDeviceLogin;
import cz.quatano.trc.api.model.ReqDeviceReg;
import cz.quatano.trc.api.model.ReqPassReset;
import cz.quatano.trc.api.model.ReqPayment;
import cz.quatano.trc.api.model.ReqPermission;
import cz.quatano.trc.api.model.ReqRegister;
import cz.quatano.trc.api.model.ReqStatement;
import cz.quatano.trc.api.model.ReqStatementEmails;
import cz.quatano.trc.api.model.ReqWaiter;
import cz.quatano.trc.api.model.ResponseTerminalImages;
import cz.quatano.trc.api.model.Sik;
import cz.quatano.trc.api.model.Statement;
import cz.quatano.trc.api.model.StatementEmails;
import cz.quatano.trc.api.model.TerminalsList;
import cz.quatano.trc.api.model.TransactionKeys;
import cz.quatano.trc.api.model.TransactionsResponse;
import cz.quatano.trc.api.model.Waiter;
import cz.quatano.trc.api.model.WaiterSummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit definition.
 */
public interface ApiServer {

    /**
     * TRC Registration
     * NO API-key required
     */
    @POST("/terminal")
    Sik terminalRegister(@Header("Pass") String pass, @Header("Nonce") long nonce, @Body ReqDeviceReg body);

    /**
     * Overload of terminalRegister that posts to a different path, /terminal/admin. It sends no
     * Pass or Nonce headers, so all input travels in the ReqDeviceAdminReg body. It returns the
     * same Sik type as the Pass-based registration at /terminal, so callers can handle both
     * results the same way.
     */
    @POST("/terminal/admin")
    public Sik terminalRegister(@Body ReqDeviceAdminReg body);

    /**
     * TRC Login - getting Token from API-key
     * NO API-key required
     */
    @POST("/login")
    DeviceLogin login(@Body ReqDeviceLogin body);

    /**
     * TRC statement
     */
    @POST("/statement")
    Statement doStatement(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                          @Body ReqStatement body);

    /**
     * TRC Set emails for statement sending
     */
    @POST("/config/statementemails")
    StatementEmails postStatementEmails(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                          @Body ReqStatementEmails body);

    /**
     * TRC Retrieve emails for statement sending
     */
    @GET("/config/statementemails")
    StatementEmails statementEmails(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce);

    /**
     * TRC statements
     */
    @GET("/statement")
    Statement statement(@Header("Token") String token);

    /**
     * TRC Redemption - Stahnout promo kod
     */
    @POST("/redemption")
    Response redemption(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                        @Body ReqPayment body);

    /**
     * TRC Redemption - Nastavit notifikaci zaplaceno
     */
    @PUT("/redemption/{retrievalToken}")
    PaymentResult redemptionPutEpin(@Header("Token") String token,
                                    @Path("retrievalToken") String retrievalToken,
                                    @Body EpinBody body);

    /**
     * TRC Redemption - Ziskat status/promo kod
     */
    @GET("/redemption/{retrievalToken}")
    PaymentResult redemptionStatus(@Header("Token") String token,
                                   @Path("retrievalToken") String retrievalToken);

    /**
     * TRC Redemption - Smazat promo kod
     */
    @DELETE("/redemption/{retrievalToken}")
    Response redemptionDeleteEpin(@Header("Token") String token,
                                  @Path("retrievalToken") String retrievalToken);

    /**
     * TRC Get transactions
     */
    @GET("/transaction")
    TransactionsResponse transactions(@Header("Token") String token,
                                      @Query("current") boolean current,
                                      @Query("waiterid") Long waiterId,
                                      @Query("terminalid") String terminalId,
                                      @Query("transactionid") Long transactionId,
                                      @Query("take") int count);

    /**
     * TRC Get waiters
     */
    @GET("/waiters")
    List<Waiter> waiters(@Header("Token") String token);

    /**
     * TRC Get terminals
     */
    @GET("/terminal")
    TerminalsList terminalsList(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce);

    /**
     * TRC Delete terminal
     */
    @DELETE("/terminal/{terminalId}")
    Response terminalDelete(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce, @Path("terminalId") String terminalId);

    /**
     * TRC Add waiter
     */
    @POST("/waiters")
    List<Waiter> waitersAdd(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce, @Body ReqWaiter waiter);

    /**
     * TRC Edit waiter
     */
    @POST("/waiters/{waiterId}")
    List<Waiter> waitersEdit(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce, @Path("waiterId") Long waiterId, @Body ReqWaiter waiter);

    /**
     * TRC Delete waiter
     */
    @DELETE("/waiters/{waiterId}")
    List<Waiter> waitersDelete(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce, @Path("waiterId") Long waiterId);

    /**
     * TRC Get summary info for waiter
     */
    @GET("/transaction/waiters")
    List<WaiterSummary> waitersTransactionSummary(@Header("Token") String token,
                                                  @Query("current") boolean current);

    /**
     * Set password settings
     */
    @POST("/config/pass")
    Statement adminPass(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                        @Body ReqAdminPassword body);

    /**
     * Set admin email settings
     */
    @POST("/config/adminemail")
    Response adminEmail(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                        @Body ReqAdminEmail body);

    /**
     * DELETE on the same path that adminEmail posts to, but it sends only the Token header, with
     * no Pass or Nonce. It returns a raw Response, so the outcome is read from the status, and a
     * non-2xx status surfaces as a thrown RetrofitError. The overload below shares this Java name
     * only; Retrofit routes each by its own annotation.
     */
    @DELETE("/config/adminemail")
    Response adminEmailReset(@Header("Token") String token);

    /**
     * Goes to /adminemail, without the /config prefix, and declares no header parameter, so any
     * identification is in the ReqPassReset body or in headers given to ApiUtils.server. Calling
     * adminEmailReset with a String picks the DELETE above, and calling it with a ReqPassReset
     * picks this POST.
     */
    @POST("/adminemail")
    Response adminEmailReset(@Body ReqPassReset body);

    /**
     * Set rights settings
     */
    @POST("/config/rights")
    Response configPermissions(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                               @Body ReqPermission body);

    /**
     * Get rights settings
     */
    @GET("/config/rights")
    Permission getPermissions(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce);

    /**
     * Key for transaction
     */
    @GET("/transaction/key")
    TransactionKeys transactionKeys(@Header("Token") String token,
                                    @Query("current") boolean current);

    /**
     * TRC Get admin login
     */
    @GET("/admin")
    AdminLogin adminLogin(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce);

    /**
     * TRC Get admin login with PIN
     */
    @GET("/admin/altauth")
    AdminLogin adminPinLogin(@Header("Token") String token, @Header("Pass") String pass, @Header("Nonce") long nonce,
                             @Header("Pin") String pin);

    /**
     * TRC Delete admin login
     */
    @DELETE("/admin")
    Response deleteAdmin(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    /**
     * TRC Set admin login
     */
    @POST("/admin")
    AdminLogin adminLogin(@Header("Pass") String pass, @Header("Nonce") long nonce, @Body ReqAdminLoginWizard body);

    /**
     * TRC Get branch list
     */
    @POST("/store")
    ArrayList<Branch> getBranches(@Body ReqRegister body);

    /**
     * Ads
     */
    @GET("/ads")
    Ads ads();

    /**
     * Declares no header parameters, like ads(), so it needs no token or nonce. Any headers come
     * only from the map passed to ApiUtils.server. The JSON reply is parsed by Gson into
     * ResponseTerminalImages.
     */
    @GET("/terminalImages")
    public ResponseTerminalImages getTerminalImages();

    /**
     * Reimbursement
     * API-key in request header: "AdminToken"
     */

    // State
    @GET("/reimbursement/state")
    public RbState getRbState(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    // Settings
    @GET("/reimbursement/settings")
    public RbSettings getRbSettings(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce);

    /**
     * Same GET path as getRbSettings, plus a pending query value. Retrofit adds the boolean as
     * text, so passing true requests /reimbursement/settings?pending=true and passing false
     * appends pending=false. The plain getRbSettings sends no pending parameter at all, leaving
     * the default to the server.
     */
    @GET("/reimbursement/settings")
    public RbSettings getRbSettingsPending(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Query("pending") boolean pending);

    /**
     * Sends the same RbSettings type that the two getters return, serialized by the Gson
     * converter. A caller can therefore read settings, change fields and put the object back. It
     * authenticates with AdminToken and Nonce like the other reimbursement calls and returns a raw
     * Response, whose non-2xx statuses throw RetrofitError.
     */
    @PUT("/reimbursement/settings")
    public Response putRbSettings(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Body RbSettings body);

    // Reimbursement list
    @GET("/reimbursement")
    public ReimbursementList getReimbursement(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Query("offset") int offset,
            @Query("limit") int limit,
            @Query("from") Date from,
            @Query("to") Date to);


    // Cards
    @GET("/card")
    public ListCards getCards(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    // Card post (add)
    @POST("/card")
    public Response postCard(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Body ReqCard body);

    // Card delete
    @DELETE("/card/{id}")
    public Response deleteCard(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Path("id") long id);

    // Post Card order
    @POST("/card/order")
    public CardOrder postCardOrder(
            @Header("AdminToken") String adminToken,
            @Header("Nonce") long nonce,
            @Body ReqBranchId body);

    // Get Card order state
    @GET("/card/order")
    public CardOrder getCurrentCardOrder(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    // Check if Card order awaits confirmation
    @GET("/card/confirmation")
    public Response getCardConfirmation(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    // Delete Card order
    @DELETE("/card/order")
    public Response deleteCardOrder(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);

    // Get branches
    @GET("/branches")
    public ListEderedBranches getEdenredBranchList(@Header("AdminToken") String adminToken, @Header("Nonce") long nonce);
}
