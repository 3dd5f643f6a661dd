/*
 * A debug screen that wires the buttons in activity_test. One button clears preferences through
 * SPUtils. Another sends a note-add request to another app's router activity, then fetches the
 * user persona and makes a workflow SDK call on an IO coroutine. The remaining buttons open the
 * immersive page (a long press opens the add-widget screen) and the settings screen.
 */
package com.alnovia.aicymanager

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity

import com.alnovia.agent.runtime.ChatRequestInfo
import com.alnovia.agent.runtime.SessionOption
import com.alnovia.agentapi.common.ApiManager
import com.alnovia.aicymanager.account.AgentAccountManager
import com.alnovia.aicymanager.alphame.UserPersona
import com.alnovia.aicymanager.lib.startActivityCatch
import com.alnovia.aicymanager.policy.AmSettingActivity
import com.alnovia.aicymanager.utils.SPUtils
import com.alnovia.aicymanager.utils.launchInIo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TestActivity : AppCompatActivity() {

    val TAG = "TestActivity"

    private var pickImageLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<View>(R.id.clear_action_button).setOnClickListener {
            launchInIo {
                SPUtils.clear(this@TestActivity)
            }
        }
        findViewById<View>(R.id.refresh_button).setOnClickListener {
        }
        findViewById<View>(R.id.llm_button).setOnClickListener {
            // The target is addressed by explicit package and class names, so the intent resolves
            // only if that app and activity are installed. NEW_TASK starts it in its own task.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName(
                "com.meizu.notepaper",
                "com.meizu.flyme.notepaper.router.NoteRouterActivity"
            )
            // The parameter is a JSON string with title and content keys, with its quotes escaped
            // inside the Kotlin literal.
            intent.putExtra(
                "action_parameter",
                "{\"title\":\"我是标题\",\"content\":\"我是内容呵呵呵\"}"
            )
            intent.putExtra("action_name", "note_add")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivityCatch(intent)

            // GlobalScope ties this coroutine to no lifecycle, so leaving the activity does not
            // cancel it.
            GlobalScope.launch(Dispatchers.IO) {
                UserPersona.getUserPersona(this@TestActivity) { persona ->

                }
                // Any exception from building the request or from the SDK call is caught here and
                // only logged.
                try {
                    val extraParamsMap = hashMapOf<String, String>()
                    extraParamsMap["event_details"] = "bbb"
                    extraParamsMap["invalid_param"] = "ccc"

                    // The two extra entries travel as customVariables, together with the current
                    // account token.
                    val chatRequest = ChatRequestInfo(
                        content = "",
                        customVariables = extraParamsMap,
                        token = AgentAccountManager.INSTANCE.token
                    )

                    val packageName = this@TestActivity.packageName


                    // pkgName is this app's own package name.
                    val sessionOption = SessionOption(
                        agentId = "1",
                        appKey = "",
                        platform = 1,
                        userName = "abc-123",
                        pkgName = packageName
                    )


                    // SDK 调用
                    val workflowsResult =
                        ApiManager.workflowsBlock(chatRequest, sessionOption, "111")

                    // The result is only logged, at error level even when the call succeeds.
                    Log.e(TAG, "workflowsResult: $workflowsResult")
                } catch (e: Exception) {
                    Log.e(TAG, "chatBlock exception: $e")
                }
            }

        }
        findViewById<View>(R.id.immersive_page).setOnClickListener {
            startActivityCatch(Intent(this, ImmersivePageActivity::class.java))
        }
        // Returning true consumes the long press, so the ordinary click listener does not also
        // fire.
        findViewById<View>(R.id.immersive_page).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                startActivityCatch(Intent(this@TestActivity,AddWidgetActivity::class.java))
                return true
            }
        })
        findViewById<View>(R.id.setting_page).setOnClickListener {
            startActivityCatch(Intent(this, AmSettingActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
