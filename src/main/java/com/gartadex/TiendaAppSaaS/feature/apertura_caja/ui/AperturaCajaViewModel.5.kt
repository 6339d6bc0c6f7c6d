package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.AperturaCajaRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.text.take

class AperturaCajaViewModel(
    private val repository: AperturaCajaRepository,
    private val deviceInfo: DeviceInfoProvider?,
    private val _uiState: MutableStateFlow<AperturaCajaUiState>
) : BaseViewModel() {

    private var deviceUuid: String? = null
    private var panelAlVolver: Boolean = false
    private var supervisionAlVolver: Long? = null
    private var cajaPrincipalDisponible: Boolean = false

    companion object

    /**
     * Entra a la caja propia ya abierta en este puesto.
     *
     * Devuelve el id de la apertura activa cuando la entrada efectivamente quedó
     * montada; en cualquier otro caso devuelve null.
     */
    suspend fun entrarCajaPropia(): Long? {
        // Un fallo al leer el dispositivo deja el uuid en null, salvo la cancelación.
        val uuid = deviceUuid ?: runCatching { deviceInfo?.getDeviceInfo()?.uuid }
            .getOrElse { if (it is CancellationException) throw it; null }
        // Caches the uuid so later calls skip the device lookup, and puedeEntrarCaja compares
        // against it. A null result is not cached, so the next call tries again.
        deviceUuid = uuid
        val result = try {
            // With no known uuid the list is requested with an empty string.
            repository.listarCajasParaApertura(uuid.orEmpty())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure leaves the UI state unchanged, including earlier cajas and
            // errorCajas.
            return null
        }
        // The list is stored and marked verified even when no own caja qualifies below.
        _uiState.update { s ->
            s.copy(
                cajas = result,
                miCajaVerificada = true,
                errorCajas = null
            )
        }
        val miCaja = result.firstOrNull {
            it.esAperturaPropia && it.estadoOperativo == "EN_OPERACION" && it.aperturaActivaId != null
        } ?: return null
        // Checked only after the list is stored, so the list stays visible even when entry is
        // refused.
        if (!cajaPrincipalDisponible) return null
        entrarCaja(miCaja)
        return miCaja.aperturaActivaId
    }

    fun entrarCaja(caja: CajaAperturaItemResponse) {
        // Sin Caja principal o sin apertura activa no se entra a Mi caja.
        if (!cajaPrincipalDisponible) return
        if (caja.aperturaActivaId == null) return

        // Entering from the list clears both return targets set by the supervision path.
        panelAlVolver = false
        supervisionAlVolver = null
        _uiState.update { s ->
            s.copy(
                pantallaMiCaja = MiCajaPantalla.CAJA_PRINCIPAL,
                cajaIdPendienteEntrar = caja.id
            )
        }
        cargarAperturaActiva(caja.id, conservar = true)
    }

    /**
     * Una apertura puede entrarse si está ABIERTA, pertenece al cajero autenticado
     * y corresponde a este puesto autorizado.
     */
    fun puedeEntrarCaja(turno: AperturaCajaResponse): Boolean {
        if (!cajaPrincipalDisponible || (!puedeAbrirCaja && !puedeCerrarCaja)) return false
        if (turno.estadoApertura != "ABIERTA" || usuarioId == null) return false
        if (turno.usuarioCajeroId != usuarioId) return false
        val puesto = turno.dispositivoUuid
        // An apertura with no puesto matches any device. While deviceUuid is null, only those
        // without a puesto pass.
        return puesto == null || puesto == deviceUuid
    }

    fun entrarCajaDesdeSupervision(turno: AperturaCajaResponse) {
        if (!puedeEntrarCaja(turno)) return
        panelAlVolver = false
        // Records the turno so the supervision entry can be told apart from entrarCaja, which
        // clears this.
        supervisionAlVolver = turno.id
        _uiState.update { s ->
            s.copy(
                cajaIdPendienteEntrar = turno.cajaFisicaId,
                miCajaCargada = turno,
                pantallaMiCaja = MiCajaPantalla.CAJA_PRINCIPAL,
                error = null
            )
        }
        cargarAperturaActiva(turno.cajaFisicaId, conservar = true)
    }

    fun irAConteoApertura() = _uiState.update {
        it.copy(pasoAbrir = PasoAbrir.CONTEO)
    }

    fun volverFormApertura() = _uiState.update {
        it.copy(pasoAbrir = PasoAbrir.FORM)
    }

    fun actualizarConteoApertura(cents: Long, cantidad: Int) = _uiState.update {
        it.copy(conteoApertura = it.conteoApertura.conCantidad(cents, cantidad))
    }

    fun usarConteoApertura() {
        // The count is applied as it is and is not cleared afterwards.
        val conteo = _uiState.value.conteoApertura
        _uiState.update { s ->
            s.copy(
                formAbrir = s.formAbrir.copy(
                    montoInicialText      = totalConteo(conteo),
                    detalleConteoApertura = detalleDeConteo(conteo),
                    errorMonto            = null,
                ),
                pasoAbrir           = PasoAbrir.FORM,
            )
        }
    }

    // ── Form actions ──────────────────────────────────────────────────────────

    fun updateObservacionesApertura(v: String) =
        _uiState.update { it.copy(formAbrir = it.formAbrir.copy(observaciones = v.take(500))) }

}
