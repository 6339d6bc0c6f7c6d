/*
 * Runs a forgot-password form. It holds the form state in a StateFlow, accepts email edits until a
 * request starts or succeeds, and sends one request with the trimmed email through the repository.
 * A compare-and-set lets only one submission start. The result either sets the success flag or
 * sets an error message, and the finally block clears both the submitting flag and the shared
 * loading flag.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.ForgotPasswordRequest
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ForgotPasswordViewModel(
    private val repository: AuthRepository
) : BaseViewModel() {

    private val _state = MutableStateFlow(ForgotPasswordUiState())
    val state: StateFlow<ForgotPasswordUiState> = _state.asStateFlow()

    fun onEmailChange(value: String) {
        // Edits are ignored while a request is in flight or after success, so the address being
        // sent cannot change.
        if (_state.value.isSubmitting || _state.value.exito) return
        _state.update { it.copy(email = value, errorMessage = null) }
    }

    fun enviar() {
        val actual = _state.value
        if (!actual.puedeEnviar || actual.isSubmitting || actual.exito) return
        // Only one submission may win if enviar() is called concurrently
        if (!_state.compareAndSet(actual, actual.copy(errorMessage = null, isSubmitting = true))) return
        _isLoading.value = true

        viewModelScope.launch {
            try {
                repository.forgotPassword(ForgotPasswordRequest(email = actual.email.trim()))
                _state.update { it.copy(exito = true, email = actual.email.trim()) }
            } catch (ex: CancellationException) {
                // Rethrown so that cancellation is not caught by the generic Exception branch and
                // shown as an error.
                throw ex
            } catch (ex: BackendException) {
                // A status code of 0 maps to the ERROR_RED connection message; other codes show
                // the backend's own message.
                _state.update {
                    it.copy(
                        errorMessage = if (ex.statusCode == 0) ERROR_RED else ex.mensaje
                    )
                }
            } catch (_: Exception) {
                _state.update { it.copy(errorMessage = "Error al enviar el correo.") }
            } finally {
                _state.update { it.copy(isSubmitting = false) }
                _isLoading.value = false
            }
        }
    }

    fun close() {
        // Cancels any request in flight; its finally block still resets the flags.
        viewModelScope.cancel()
    }

    private companion object {
        const val ERROR_RED = "No se pudo conectar. Revisa tu conexión e intenta de nuevo."
    }
}
