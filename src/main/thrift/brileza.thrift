namespace java brileza.protocol

struct Prompt {
  1: binary body
}

struct ConnectRequest {
  1: map<string, string> headers
  2: binary answer
}

struct ConnectResponse {
  1: optional string rejected
}

enum StatusCode {
  OK, TIMEOUT, NOT_FOUND, CONNECTION_ERROR
}

struct RequestHeader {
  1: i64 callId
  2: string callType
}

struct ResponseHeader {
  1: i64 callId
  2: StatusCode statusCode
}
