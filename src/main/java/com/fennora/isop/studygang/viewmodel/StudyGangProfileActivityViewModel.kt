package com.fennora.isop.studygang.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.elibrary.elibrarylist.datasource.NetworkState
import com.fennora.isop.helper.bodyOrError
import com.fennora.isop.retrofit.WebServiceModule
import com.fennora.isop.studygang.model.Create
import com.fennora.isop.studygang.model.GangData
import com.fennora.isop.studygang.model.Join
import com.fennora.isop.studygang.service.StudyGangService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * One gang's profile (its detail and joining it) and the creation of a gang. gangId is blank when
 * the model only creates a gang. Progress and failures of every request go to networkState.
 */
class StudyGangProfileActivityViewModel(authToken: String, private val gangId: String) : BaseViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val studyGangService: StudyGangService = WebServiceModule(authToken).studyGangService
    private val createGangState = MutableLiveData<Create>()

    val networkState = MutableLiveData<NetworkState>()
    val joinState = MutableLiveData<Join>()
    val gangDataState = MutableLiveData<GangData?>()

    /** The reply to a successful create(). */
    fun getCreateGangState(): LiveData<Create> = createGangState

    /**
     * Creates a gang with the member as its admin. The reply, or a refusal (for example, a name
     * already taken) with the server's message from its error body, reaches the create state.
     */
    fun create(name: String, description: String) {
        networkState.postValue(NetworkState.LOADING)
        compositeDisposable.add(studyGangService.createGang(name, description)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val body = response.bodyOrError(Create::class.java)
                if (body != null) {
                    networkState.postValue(NetworkState.LOADED)
                    createGangState.postValue(body)
                } else {
                    networkState.postValue(NetworkState.error(response.message()))
                }
            }, { t ->
                networkState.postValue(NetworkState.error(t.message))
            }))
    }

    /**
     * Asks to join the gang. A refused request (for example, one already sent) carries errors and
     * the server's message in its error body, and is posted to joinState as such.
     */
    fun join() {
        networkState.postValue(NetworkState.LOADING)
        compositeDisposable.add(studyGangService.perFormJoin(gangId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val join = response.bodyOrError(Join::class.java)
                if (join != null) {
                    networkState.postValue(NetworkState.LOADED)
                    joinState.postValue(join)
                } else {
                    networkState.postValue(NetworkState.error(response.message()))
                }
            }, { t ->
                networkState.postValue(NetworkState.error(t.message))
            }))
    }

    /** Loads the gang's detail into gangDataState. */
    fun loadGangData() {
        networkState.postValue(NetworkState.LOADING)
        compositeDisposable.add(studyGangService.getGangDetail(gangId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ detail ->
                val gang = detail.gangData
                if (!detail.errors && gang != null) {
                    networkState.postValue(NetworkState.LOADED)
                    gangDataState.postValue(gang)
                } else {
                    networkState.postValue(NetworkState.error(null))
                }
            }, { t ->
                networkState.postValue(NetworkState.error(t.message))
            }))
    }

    /** The retry of the profile screen: loads the gang again. */
    fun refresh() {
        loadGangData()
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
