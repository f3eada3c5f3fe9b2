package com.norrovo.p2pml

/**
 * Events a [P2PMediaLoader] reports; the type argument is the payload its listeners receive.
 */
sealed class CoreEventMap<T> {
    data object OnPeerConnect : CoreEventMap<PeerDetails>()
    data object OnPeerClose : CoreEventMap<PeerDetails>()
    data object OnPeerError : CoreEventMap<PeerErrorDetails>()
    data object OnTrackerWarning : CoreEventMap<TrackerWarningDetails>()
    data object OnTrackerError : CoreEventMap<TrackerErrorDetails>()
    data object OnChunkDownloaded : CoreEventMap<ChunkDownloadedDetails>()
    data object OnChunkUploaded : CoreEventMap<ChunkUploadedDetails>()
    data object OnSegmentLoaded : CoreEventMap<SegmentLoadedDetails>()
}

data class PeerDetails(val peerId: String)

data class PeerErrorDetails(val error: String)

data class TrackerIssue(val message: String)

data class TrackerWarningDetails(val warning: TrackerIssue)

data class TrackerErrorDetails(val error: TrackerIssue)

/**
 * downloadSource is "p2p" or "http"; peerId is set only for bytes that came from a peer.
 */
data class ChunkDownloadedDetails(val bytesLength: Int, val downloadSource: String, val peerId: String?)

data class ChunkUploadedDetails(val bytesLength: Int)

data class SegmentLoadedDetails(val downloadSource: String)
