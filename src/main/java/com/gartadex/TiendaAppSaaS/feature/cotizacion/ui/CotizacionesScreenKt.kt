/*
 * Supplies two composable content lambdas for the quotations screen (removable filter chips with a
 * clear button, and the quotations table filling the reload box) and a lazily linked type-switch
 * call site that classifies a value against AvisoArchivo.Listo and AvisoArchivo.Error.
 * typeSwitchSite links its call site on first use, and typeSwitchHandle looks up
 * SwitchBootstraps.typeSwitch for it. Both results, or the linkage error raised while producing
 * them, are cached in a two-slot atomic array: slot 1 holds the bootstrap handle and slot 0 holds
 * the call site. Later calls reuse the cached cell, and a cached error is rethrown instead of
 * linking again.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.lang.runtime.SwitchBootstraps
import java.util.concurrent.atomic.AtomicReferenceArray

// Content of the active-filters FlowRow: one removable chip per filter, plus a
// "clear all" button when more than one filter is active.
@OptIn(ExperimentalLayoutApi::class)
private val filtrosActivosChips: @Composable FlowRowScope.(List<Pair<CotizacionFiltroCampo, String>>, CotizacionesActions, ColorScheme) -> Unit =
    { chips, actions, cs ->
        chips.forEach { (campo, etiqueta) ->
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(true)
                    .clickable { actions.quitarFiltro(campo) }
                    .padding(start = 10.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(etiqueta, style = AppTheme.typography.labelMedium, color = cs.onSecondaryContainer, maxLines = 1)
                // The icon's description includes the label, so the action of the whole clickable
                // chip is announced together with the filter it removes.
                AppIcon(
                    AppIcons.Close, "Quitar $etiqueta",
                    modifier = Modifier.size(14.dp),
                    tint = cs.onSecondaryContainer,
                )
            }
        }
        if (chips.size > 1) {
            // The clear button appears only with two or more chips; with a single chip, tapping
            // that chip already removes the only filter.
            AppTextButton(actions.limpiarFiltros) { AppText("Limpiar") }
        }
    }

// Content of the reload box in the listing: the quotations table filling the box.
private val listadoTabla: @Composable BoxScope.(List<Cotizacion>, CotizacionesUiState, Boolean, CotizacionesActions) -> Unit =
    { visibles, state, compacta, actions ->
        CotizacionesTabla(
            visibles,
            state.cotizacionAbiertaId,
            compacta,
            state.hoy,
            actions.abrirCotizacion,
            Modifier.fillMaxSize(),
        )
    }

// --- Call-site linkage ---

// Lazily linked call sites for the type switch over AvisoArchivo.

private class CallSiteLinkage(
    val value: Any?,
    val error: LinkageError?,
) {
    /**
     * Returns the cached value or throws the cached error, so a failed linkage fails the same way
     * on every later use.
     */
    val get: Any?
        get() {
            if (error != null) throw error
            return value
        }

    companion object {
        /**
         * Slot 0 holds the call site and slot 1 the bootstrap handle; a null slot means that step
         * has not been linked yet.
         */
        val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray(2)

        fun keep(cell: Int, value: Any?, error: LinkageError?): CallSiteLinkage? {
            // compareAndSet stores only into an empty slot, so when threads race the first result
            // wins, and each caller gets whatever is in the slot, which may be another thread's
            // result.
            cells.compareAndSet(cell, null, CallSiteLinkage(value = value, error = error))
            return cells.get(cell)
        }

        fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            try {
                // The arguments follow the bootstrap convention of lookup, name, site type and
                // then static arguments, which is why arguments[2] is compared with the target's
                // type.
                val callSite = bootstrap.invokeWithArguments(*arguments)
                if (callSite !is CallSite) throw ClassCastException()
                if (callSite.target.type() != arguments[2]) throw WrongMethodTypeException()
                return callSite
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }

        fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
            try {
                val bootstrapType = bootstrap.type()
                if (bootstrapType.parameterCount() < 2 ||
                    bootstrapType.parameterType(0) != MethodHandles.Lookup::class.java
                ) {
                    throw BootstrapMethodError()
                }
                val type = arguments[2] as Class<*>
                // Invoking the identity handle for the requested class checks the bootstrap result
                // against that type.
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(*arguments))
            } catch (error: Error) {
                throw error
            } catch (thrown: Throwable) {
                throw BootstrapMethodError(thrown)
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error, for example
         * NoSuchMethodException to NoSuchMethodError. A cause that is already a LinkageError is
         * returned as is, and other failures become IncompatibleClassChangeError.
         */
        fun failure(thrown: ReflectiveOperationException): LinkageError {
            val cause = thrown.cause as? LinkageError
            if (cause != null) return cause

            var linkage: LinkageError = IncompatibleClassChangeError(thrown.message)
            if (thrown is IllegalAccessException) linkage = IllegalAccessError(thrown.message)
            if (thrown is NoSuchMethodException) linkage = NoSuchMethodError(thrown.message)
            if (thrown is NoSuchFieldException) linkage = NoSuchFieldError(thrown.message)

            linkage.initCause(thrown.cause ?: thrown)
            return linkage
        }

        fun <T : Throwable> pass(thrown: Throwable): RuntimeException {
            // The unchecked cast lets any throwable, checked or not, be rethrown unwrapped, and
            // the declared return type lets callers write throw pass(...).
            throw thrown as T
        }
    }
}

private fun typeSwitchHandle(): MethodHandle {
    var cell: CallSiteLinkage? = CallSiteLinkage.cells[1]
    if (cell == null) cell = try {
        CallSiteLinkage.keep(
            cell = 1,
            value = MethodHandles.lookup().findStatic(
                SwitchBootstraps::class.java,
                "typeSwitch",
                lookupBootstrapType(),
            ),
            error = null,
        )
    } catch (bootstrapFailure: ReflectiveOperationException) {
        // A failed lookup is cached as a LinkageError, so every later call rethrows it rather than
        // retrying.
        CallSiteLinkage.keep(cell = 1, value = null, error = CallSiteLinkage.failure(bootstrapFailure))
    } catch (bootstrapFailure: LinkageError) {
        CallSiteLinkage.keep(cell = 1, value = null, error = bootstrapFailure)
    }
    return cell!!.get as MethodHandle
}

/**
 * This is the typeSwitch bootstrap signature: a Lookup, a name, a site type and static labels in,
 * a CallSite out.
 */
private fun lookupBootstrapType(): MethodType = MethodType.methodType(
    CallSite::class.java,
    MethodHandles.Lookup::class.java,
    String::class.java,
    MethodType::class.java,
    Array<Any>::class.java,
)

/**
 * At the call site, the value and a restart index go in, and the index of the matching case comes
 * out.
 */
private fun typeSwitchSiteType(): MethodType = MethodType.methodType(
    Int::class.java,
    Any::class.java,
    Int::class.java,
)

/**
 * Returns the index of the first label at or after restart that value matches: Listo is 0 and
 * Error is 1. Null gives -1, and no match gives 2, the label count. For example, an Error value
 * with restart 0 gives 1, and the same value with restart 2 gives 2.
 */
private fun typeSwitchSite(value: Any?, restart: Int): Int {
    var cell: CallSiteLinkage? = CallSiteLinkage.cells[0]
    if (cell == null) cell = try {
        CallSiteLinkage.keep(
            cell = 0,
            value = CallSiteLinkage.site(
                typeSwitchHandle(),
                MethodHandles.lookup(),
                "typeSwitch",
                typeSwitchSiteType(),
                AvisoArchivo.Listo::class.java,
                AvisoArchivo.Error::class.java,
            ),
            error = null,
        )
    } catch (bootstrapFailure: LinkageError) {
        // Only LinkageError needs catching here, because site wraps every other failure in
        // BootstrapMethodError, which is itself a LinkageError.
        CallSiteLinkage.keep(cell = 0, value = null, error = bootstrapFailure)
    }
    try {
        // invokeExact needs the argument and result types to match the site type (Object, int) to
        // int exactly.
        return ((cell!!.get as CallSite).target.invokeExact(value, restart) as Int)
    } catch (thrown: Throwable) {
        // pass rethrows the target's exception unchanged; the throw here is never reached, but the
        // compiler needs it.
        throw CallSiteLinkage.pass<RuntimeException>(thrown)
    }
}
