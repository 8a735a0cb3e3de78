{"id": "lunyu", "title": "论语"}
