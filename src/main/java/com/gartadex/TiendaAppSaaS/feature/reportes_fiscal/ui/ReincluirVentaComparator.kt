package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion

/**
 * Ordena los ids por la fecha de venta de su candidato; los ids sin candidato van primero.
 */
private fun ReincluirVentaComparator(
    porId: Map<Long, CandidatoConsolidacion>,
): Comparator<Long> = compareBy { porId[it]?.fechaVenta }
