package com.ixrilin.wishbeen.common.requester.core;

import android.os.AsyncTask;
import android.webkit.CookieSyncManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.Account;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.exception.RequestException;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * <b>BareRequester</b>
 * <p>Requester 객체를 보내고 핸들러를 등록할 수 있다.<br>
 * HttpQuery 객체와 생성자에 넣은 파라미터, 고유 id를 가지고 서버에 통신하여 JSON data node를 받아온다.<br>
 * AsyncTask 형태로 비동기로 처리되어 request 함수를 호출하면 즉시 반응하고 handler로 응답을 받아온다.<br>
 *
 */
public class BareRequester {
    static {
        // 최소한의 Context를 부여한다.
        CookieSyncManager.createInstance(BaseWishBeenApplication.context);
    }

    // request가 응답되었을 때 호출할 핸들러
    public Requester.OnRequestFinishListener mListener;
    // 요청 중인 Requester
    public Requester mRequester;

    /**
     * Encodes values and allows table names that get no value; see the four-argument form.
     */
    public static String makeParamString(Map<UUID, String> map, Map<UUID, Object> param) {
        return makeParamString(map, param, true, true);
    }

    /**
     * Builds "name=value&name=value" from a UUID-to-name table and a UUID-to-value map. Output
     * order follows param's key set iteration, so it is not fixed. Example: {language to "ko",
     * pageNum to 2} gives "language=ko&pageNum=2" or the reverse.
     */
    public static String makeParamString(Map<UUID, String> map, Map<UUID, Object> param, boolean isEncoding,
                                         boolean isAllowUnknownParam) {
        // A copy is needed because callers pass their shared static table and names are removed
        // from it below.
        Map<UUID, String> paramString = new HashMap<UUID, String>();
        paramString.putAll(map);

        List<String> paramList = new ArrayList<String>();
        Object[] paramUUIDList = param.keySet().toArray();

        for (int i = 0; i < paramUUIDList.length; i++) {
            UUID uuid = (UUID) paramUUIDList[i];
            // A value whose key has no name in the table is dropped silently.
            if (paramString.get(uuid) == null) {
                continue;
            }

            // param.get(uuid)의 값이 List일 경우 Key가 같고 Value가 다른 Parameter가 생성되야 한다.
            if (param.get(uuid) instanceof List) {
                List<Object> params = (List<Object>) param.get(uuid);
                for (int paramIndex = 0; paramIndex < params.size(); paramIndex++) {
                    // String.valueOf turns a null list element into the text "null".
                    String value = String.valueOf(params.get(paramIndex));
                    if (isEncoding) {
                        value = Utils.encodeParam(value);
                    }
                    paramList.add(paramString.get(uuid) + "=" + value);
                }
                // The name is removed even for an empty list, so an empty list counts as supplied
                // but emits nothing.
                paramString.remove(uuid);
            } else {
                // A null value leaves its name in the copy, so it counts as missing in the check
                // below.
                String value = param.get(uuid) != null ? param.get(uuid).toString() : null;
                if (value != null) {
                    if (isEncoding) {
                        value = Utils.encodeParam(value);
                    }
                    paramList.add(paramString.remove(uuid) + "=" + value);
                }
            }
        }

        // With the flag false, any table name that got no non-null value throws, and only the
        // first one found is named.
        if (!isAllowUnknownParam) {
            Iterator<UUID> iterator = paramString.keySet().iterator();
            if (iterator.hasNext()) {
                UUID uuid = iterator.next();
                String key = paramString.get(uuid);
                throw new RuntimeException("There is no param value of [" + key + "] Name");
            }
        }

        // Pairs are joined with "&" and no trailing separator. No pairs gives "".
        String url = "";
        for (int i = 0; i < paramList.size(); i++) {
            url += paramList.get(i);
            if (i == paramList.size() - 1) {
                continue;
            }
            url += "&";
        }
        return url;
    }

    public static BareRequester newInstance() {
        return new BareRequester();
    }

    /**
     * login을 진행한다. 비동기적으로 진행.
     */
    private void login(Requester.OnRequestFinishListener listener) {
        final Account account = Initializer.getInstance().account;
        Map<UUID, Object> param = new HashMap<UUID, Object>();
        int loginType = Initializer.getInstance().account.getLoginType();

        // Only login type 2 (email and password) is handled. Any other type goes to the listener's
        // onError if it has one, else to the screen page, else nowhere.
        switch (loginType) {
            case 2:
                param.put(SignRequester.WishbeenLogin.PARAM_EMAIL, account.getEmail());
                param.put(SignRequester.WishbeenLogin.PARAM_PASSWORD, account.getPassword());
                SignRequester.WishbeenLogin request = new SignRequester.WishbeenLogin(mRequester.mScreenPage, param);
                request.req(listener);
                break;
            default:
                Exception exception = new Exception("Not supported Login type!");
                if (listener instanceof Requester.OnErrorRequestFinishListener) {
                    Requester.OnErrorRequestFinishListener errListener = (Requester.OnErrorRequestFinishListener) listener;
                    errListener.onError(exception);
                } else {
                    if (mRequester.mScreenPage != null) {
                        mRequester.mScreenPage.handleException(exception);
                    }
                }
        }
    }

    /**
     * login을 진행한다. 동기적으로 진행.
     *
     * @throws Exception
     */
    private void login() throws Exception {
        final Account account = Initializer.getInstance().account;
        Map<UUID, Object> param = new HashMap<UUID, Object>();
        int loginType = account.getLoginType();

        // Same rule as the asynchronous form, but an unsupported type throws to the caller.
        switch (loginType) {
            case 2:
                param.put(SignRequester.WishbeenLogin.PARAM_EMAIL, account.getEmail());
                param.put(SignRequester.WishbeenLogin.PARAM_PASSWORD, account.getPassword());
                SignRequester.WishbeenLogin request = new SignRequester.WishbeenLogin(mRequester.mScreenPage, param);
                request.reqSync();
                break;
            default:
                throw new Exception("Not supported login type!");
        }
    }

    /**
     * 서버에서 데이터를 정상적으로 받았는지 확인한다.<br>
     * reulstCode가 0인지 확인한다.
     *
     * @param nodeData : data node
     * @return 정상이면 data node 반환, 비정상이면 exception발생.
     * @throws RequestException
     */
    public JsonNode checkResult(JsonNode nodeData) throws RequestException {
        // Any nonzero resultCode becomes a RequestException carrying the whole node and the query.
        // On 0 only the "data" child is returned.
        int result = nodeData.get("resultCode").asInt();
        if (result != 0) {
            throw new RequestException(nodeData, mRequester.mQuery);
        }
        return nodeData.get("data");
    }

    /**
     * 서버로부터 받은 응답을 처리한다.
     * 응답 데이터와 쿠키를 Response로 만든다.
     *
     * @param o : HttpClient로부터 전달된 변수
     * @return
     */
    private Response doResult(Object[] o) throws Exception {
        // o[0] is the response body and o[1] is the list of cookie header lines, which may be
        // null.
        String data = (String) o[0];
        List<String> cookie = (List<String>) o[1];

        JsonNode nodeData;
        // A parse failure is rethrown as a checked exception with the request URI attached.
        try {
            nodeData = JsonUtils.stringToJsonNode(data);
        } catch (Exception e) {
            throw new Exception("ReqUri : " + mRequester.mQuery.getUri(), e);
        }

        Response response = new Response();

        nodeData = checkResult(nodeData);
        response.nodeData = nodeData;
        response.httpQuery = mRequester.mQuery;

        Map<String, HttpCookie> mapCookie = new HashMap<String, HttpCookie>();
        if (cookie != null) {
            for (int j = 0; j < cookie.size(); j++) {
                String curCookie = cookie.get(j);
                // Each line must contain "=". Only "name=value" before the first ";" is
                // kept, so "sid=abc; Path=/" gives name "sid" and value "abc". A later cookie with
                // the same name replaces the earlier one.
                if (curCookie.indexOf(";") >= 0) {
                    curCookie = curCookie.substring(0, curCookie.indexOf(";"));
                }
                String cookieName = curCookie.substring(0, curCookie.indexOf("="));
                String cookieValue = curCookie.substring(curCookie.indexOf("=") + 1, curCookie.length());

                HttpCookie httpCookie = new HttpCookie(cookieName, cookieValue);
                mapCookie.put(cookieName, httpCookie);
            }
        }

        // cookie 정보 복원
        response.cookies = mapCookie;
        return response;
    }

    /**
     * receive 응답을 받아온 후 에러 또는 응답이 있을 시 호출한다.
     */
    private void requestBridgeCallback(final Object o) {
        // In sync mode requestSync takes the result from the task, so nothing is dispatched here.
        if (mRequester.isSyncMode()) {
            // sync는 이벤트 전달 안함
            return;
        }

        if (o instanceof Exception) {
            onError((Exception) o);

        } else if (o instanceof Object[]) {
            // 에러 없으니 response 처리
            Response response;
            try {
                response = doResult((Object[]) o);
                onSuccess(response);
            } catch (Exception e) {
                onError(e);
            }
        } else {
            // The task is expected to yield only an Exception or an Object[].
            throw new RuntimeException("Not Supported Result type!!!");
        }
    }

    /**
     * 에러를 처리한다.
     *
     * @param e
     */
    public void onError(Exception e) {
        Exception exception = e;
        if (mListener != null && mListener instanceof Requester.OnErrorRequestFinishListener) {
            Requester.OnErrorRequestFinishListener errorListener = (Requester.OnErrorRequestFinishListener) mListener;

            // Even with an error listener, unchecked exceptions are rethrown instead of delivered.
            // Parse failures from doResult are checked and are delivered.
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;

            } else if (exception instanceof RequestException) {
                RequestException reqException = (RequestException) exception;
                errorListener.onError(reqException);

            } else {
                errorListener.onError(exception);
            }
        } else {
            // Without an error listener the screen page handles the error. With neither, it is
            // rethrown unchecked.
            if (mRequester.mScreenPage != null) {
                mRequester.mScreenPage.handleException(e);
            } else {
                throw new RuntimeException("No Exception Handler", e);
            }
        }
    }

    /**
     * 서버에서 데이터를 잘받았을 때 동작할 onSuccess handler.
     *
     * @param response
     */
    public void onSuccess(Response response) {
        // With no listener the response is dropped.
        if (mListener == null) {
            return;
        }
        mListener.onSuccess(response);
    }

    /**
     * 등록된 정보로 request를 비동기로 실행한다.<br>
     * 결과는 등록된 listener로 전달된다.
     *
     */
    public void request(final Requester requester, final HttpQuery query, Requester.OnRequestFinishListener listener) {
        // These fields are overwritten on each call, so one instance tracks only its latest
        // request.
        mRequester = requester;
        mListener = listener;
        execute(query, new RequestAsyncTask.OnProgressListener() {
            @Override
            public void onProgressFile(File file, int max, int sent) {
                // Example: 512 of 2048 bytes sent gives 25.
                int percent = (int) (((double) sent / max) * 100);
                if (mListener instanceof Requester.OnRequestProgressListener) {
                    ((Requester.OnRequestProgressListener) mListener).onProceed(percent, file.getName());
                }
            }

            @Override
            public void onResult(Object e) {
                requestBridgeCallback(e);
            }
        });

    }

    /**
     * 동기방식으로 request를 요청한다.
     *
     * @param requester 사용할 request
     * @param query     서버 요청시 보낼 쿼리
     * @return 요청된 query에 대한 응답이 담긴다.
     * @throws Exception
     */
    public Response requestSync(Requester requester, HttpQuery query) throws Exception {
        mRequester = requester;
        // With no progress listener, results reach only the returned task.
        AsyncTask<HttpQuery, Object, Object> task = execute(query, null);
        // get blocks the calling thread and throws TimeoutException after 20 seconds.
        Object o = task.get(20, TimeUnit.SECONDS); // Sync 모드일때는 최대 20초 후에는 포기한다
        if (o instanceof Exception) {
            throw (Exception) o;
        }
        return doResult((Object[]) o);
    }

    /**
     * Request Query를 전송한다.<br>
     * <br>
     * GET : 얻어오기<br>
     * PUT : 수정<br>
     * POST : 추가<br>
     * DELETE : 삭제
     */
    private synchronized AsyncTask<HttpQuery, Object, Object> execute(final HttpQuery query, final RequestAsyncTask.OnProgressListener listener) {
        // 호스트가 없다면 현제 설정된 Host로 지정한다.
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) query.getRequestHostUrl())) {
            query.setRequestHostUrl(Initializer.getInstance().requestHostUrl);
        }

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(listener);
        // THREAD_POOL_EXECUTOR lets requests run in parallel rather than one after another.
        return requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }
}
