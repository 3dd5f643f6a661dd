// Stand-in for the AlphaMe system service that the device registers as "alphame_server" (a system
// service these machines lack). It answers the calls that LocationUtil and UserPersona make from a
// small local state (addresses, usual times, place, last location), and sends the actions they
// listen for to the receivers registered for them. A run or test registers it as the system service
// (under Robolectric: ShadowServiceManager.addBinderService(AlphaMe.SERVER_NAME, IAlphaMe.class, service)).
package com.meizu.alphame;

import android.os.IBinder;
import android.os.RemoteException;

import com.meizu.common.alphame.AlphaMeNative;
import com.meizu.common.alphame.Args;
import com.meizu.common.alphame.IAlphaMeClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlphaMeService extends AlphaMeNative {
    public String homeAddress;
    public String companyAddress;
    /** Usual times, epoch milliseconds. */
    public Long timeAwayFromHome;
    public Long offDutyTime;
    public Long wakeupTime;
    public Long sleepTime;
    /** "0" at home, "1" at the company. */
    public String place = "0";
    public String[] lastLocation;

    private final List<Object[]> receivers = new ArrayList<>();

    @Override
    public void addClient(IBinder client) {
    }

    @Override
    public void collect(String name, Args args) {
    }

    @Override
    public synchronized void exec(IBinder client, String name, Args args, int keep, int id) throws RemoteException {
        Object result = answer(name);
        IAlphaMeClient.Stub.asInterface(client).onResult(new Args(result, id));
        // Asynchronous answers come a moment later, as the device's would.
        if (name.equals("queryIsHomeCompanyAsync")) {
            sendLater("ACTION_QUERY_HOME_COMPANY_RESULT", new String[]{place});
        } else if (name.equals("startLocation") && lastLocation != null) {
            sendLater("ACTION_LOCATION_CHANGED", lastLocation);
        }
    }

    private void sendLater(String action, Object payload) {
        new Thread(() -> {
            try {
                Thread.sleep(100);
                send(action, payload);
            } catch (InterruptedException | RemoteException ignored) {
            }
        }).start();
    }

    @Override
    public synchronized void registerActionReceiver(IBinder client, List<String> actions, int id) {
        receivers.add(new Object[]{client, new ArrayList<>(actions), id});
    }

    @Override
    public synchronized void unregisterActionReceiver(IBinder client, int id) {
        receivers.removeIf(r -> r[0] == client && (int) r[2] == id);
    }

    @SuppressWarnings("unchecked")
    private synchronized void send(String action, Object payload) throws RemoteException {
        for (Object[] r : new ArrayList<>(receivers)) {
            if (((List<String>) r[1]).contains(action)) {
                IAlphaMeClient.Stub.asInterface((IBinder) r[0]).onReceiver(new Args(action, payload, r[2]));
            }
        }
    }

    private Object answer(String name) {
        try {
            switch (name) {
                case "getHomeAddress":
                    return address(homeAddress);
                case "getCompanyAddress":
                    return address(companyAddress);
                case "getTimeAwayFromHome":
                    return time(timeAwayFromHome);
                case "getOffDutyTime":
                    return time(offDutyTime);
                case "getWakeupTime":
                    return time(wakeupTime);
                case "getSleepTime":
                    return time(sleepTime);
                case "getLastLocation":
                    return lastLocation;
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    private static String address(String name) throws JSONException {
        return name == null ? null : new JSONObject().put("code", 0)
                .put("addressInfo", new JSONObject().put("name", name)).toString();
    }

    private static String time(Long time) throws JSONException {
        return time == null ? null : new JSONObject().put("code", 0)
                .put("timeInfo", new JSONObject().put("time", time)).toString();
    }
}
