/*
 * Keeps string settings in a Preferences DataStore named AicyManager, behind the IDataStore
 * interface. Writes go through editData into an in-memory cache of pending entries, where a null
 * value means removal. saveData flushes that cache either at once or after the 500 ms debounce on
 * dataFlow, which SaveCollector collects. getData blocks its caller while it reads the first
 * stored snapshot, and falls back to the default value on a missing key or an error. Launched work
 * runs in the scope built from singleDispatcher with a SupervisorJob, so one failing child leaves
 * the others running.
 */
package com.alnovia.aicymanager.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.preferencesDataStoreFile
import com.alnovia.aicymanager.lib.AicyLogger
import com.alnovia.aicymanager.lib.IDataStore
import com.alnovia.aicymanager.lib.singleDispatcher
import kotlin.coroutines.CoroutineContext
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object AicyDataStore:IDataStore,CoroutineScope,KoinComponent {
    override val coroutineContext: CoroutineContext = singleDispatcher("AicyDataStore") + SupervisorJob()

    val context: Context by inject()

    /**
     * If building the delegate throws, the existing file for name is deleted and the delegate is
     * built once more. Errors from the deletion are ignored, but a second build failure is not
     * caught.
     */
    private fun initDataStore(name:String):ReadOnlyProperty<Context, DataStore<Preferences>>{
        return try {
            preferencesDataStore(name)
        }catch (e:Exception){
            AicyLogger.logi("initDataStore:$e")
            runCatching {
                val file = context.preferencesDataStoreFile(name)
                AicyLogger.logi("initDataStore delete file:${file.path}")
                if(file.exists()){
                    file.delete()
                    AicyLogger.logi("initDataStore delete ok")
                }
            }

            preferencesDataStore(name)
        }
    }


    private val dataStore: ReadOnlyProperty<Context, DataStore<Preferences>> = initDataStore("AicyManager")

    /**
     * Holds pending writes by key. An entry stays here until saveData has written it.
     */
    val cache = HashMap<String,String?>()
    /**
     * Acts only as a save trigger: the emitted value is ignored, and only the timing of emissions
     * matters.
     */
    private val dataFlow = MutableSharedFlow<Int>()

    const val debounceTime = 500L

    init {
        AicyLogger.logi("init :$debounceTime", isDebug = true)

        launch {
            // debounce passes on only the last emission after 500 ms with no newer one, so a burst
            // of debounced edits ends in a single save.
            dataFlow.debounce(debounceTime).collect(SaveCollector)
            AicyLogger.logi(" init over")
        }
    }

    private object SaveCollector:FlowCollector<Int>{
        override suspend fun emit(value: Int) {
            AicyLogger.logi("collect", isDebug = true)
            saveData()
        }

    }


    /**
     * Every pending entry is written in one edit. Entries leave the cache only after the edit is
     * written, so a failed edit keeps them for the next save.
     */
    private suspend fun saveData(){
        AicyLogger.logi(" save data:${cache.size}", isDebug = true)
        try {
            // The snapshot is needed because edit suspends, and editData can change cache while it
            // is suspended.
            val pending = HashMap(cache)
            getDataStore(context).edit {
                // An error on one entry stops the remaining entries but is swallowed here. The
                // edit still writes the entries set before it, and cache keeps them all.
                runCatching {
                    pending.forEach { key, value ->
                        if(value == null){
                            AicyLogger.logi("remove data:$key", isDebug = true)
                            it.remove(stringPreferencesKey(key))
                        }else{
                            AicyLogger.logi("add value $key,$value", isDebug = true)
                            it[stringPreferencesKey(key)] = value
                        }
                    }
                }
            }
            // Entries are removed only if they still match the snapshot. Example: the snapshot
            // held a=1 and editData set a=2 during the edit, so cache[a] is 2 and stays for the
            // next save.
            pending.forEach { (key, value) ->
                if (cache[key] == value) cache.remove(key)
            }
        }catch (e:Exception){
            AicyLogger.loge("saveData error:$e")
        }

        AicyLogger.logi(" save data over", isDebug = true)
    }

    override fun editData(key: String, value: String?,debounce:Boolean) {

        AicyLogger.logi("AicyDataStore editData:$key,$value", isDebug = true)
        // Returns before anything is written. The cache update and the save happen later in the
        // launched coroutine.
        launch {
            runCatching {
                if(debounce){
                    cache[key] = value
                    dataFlow.emit(1)
                }else{
                    cache[key] = value
                    saveData()
                }
            }
            AicyLogger.logi(" editData over:$key", isDebug = true)
        }
    }

    override fun getData(key: String,defaultValue:String?): String? {
        AicyLogger.logi("AicyDataStore readData:$key", isDebug = true)
        // Blocks the calling thread until the first value of data arrives. A missing key yields
        // defaultValue.
        val result = runBlocking(context = coroutineContext) {
            try {
                AicyLogger.logi("get data blocking", isDebug = true)
                getDataStore(context).data.map{
                    AicyLogger.logi("get data blocking map", isDebug = true)
                    it[stringPreferencesKey(key)] ?: defaultValue
                }.first()
            }catch (e:Exception){
                AicyLogger.logi("getData:$key, error:$e")
                // On a read error, removal of the key is scheduled through editData, and the
                // default is returned.
                editData(key,null)
                defaultValue
            }
        }
        AicyLogger.logi("AicyDataStore readData over:$key,$result", isDebug = true)
        return result
    }



    fun getDataStore(appContext: Context) : DataStore<Preferences> {
        // The preferencesDataStore delegate creates the DataStore on the first call and returns
        // that same instance on later calls.
        return dataStore.getValue(appContext, ::dataStore)
    }
}
